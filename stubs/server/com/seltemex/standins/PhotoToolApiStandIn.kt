// Stand-in for the photo-tool API (an outside server) at the fixed host PhotoToolsResultFragment
// posts to: POST /api/<tool> with the header "api-key" and the form parts "image" (and "text" for
// the image editor) answers {"id", "output_url"}, where the edited JPEG is fetched. The edits are
// computed from the uploaded image: colorizer tints its grey levels warm, torch-srgan doubles its
// size, image-editor posterizes ("cartoon"), tones it sepia ("renaissance") or turns it to
// high-contrast grey (any other text). A wrong key gets 401, a used-up account 429.
package com.seltemex.standins

import com.seltemex.picturekeeperlibrary.R
import com.sun.net.httpserver.HttpExchange
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class PhotoToolApiStandIn : ApiStandIn("api.deepai.org", R.string.deep_ai_api_key_encrypted) {

    /** Each accepted call: the tool and the text it was given. */
    val calls = CopyOnWriteArrayList<Pair<String, String?>>()

    override fun handle(exchange: HttpExchange): Answer {
        if (exchange.requestMethod != "POST" || !exchange.requestURI.path.startsWith("/api/")) return json(404, mapOf("status" to "Not found"))
        if (exchange.requestHeaders.getFirst("api-key") != acceptedKey) return json(401, mapOf("status" to "Please pass a valid api-key"))
        if (!takeCall()) return json(429, mapOf("status" to "Out of API credits"))
        val tool = exchange.requestURI.path.removePrefix("/api/")
        val parts = exchange.formParts()
        // Only uploaded bytes are read: an image given as a URL string, which the DeepAI API also
        // accepts, is not fetched here.
        val image = readImage(parts["image"]?.bytes ?: return json(400, mapOf("status" to "No image")))
        val text = parts["text"]?.bytes?.decodeToString()
        // Any tool name other than these three gets 404, whereas the DeepAI API offers many more
        // tools.
        val output = when (tool) {
            "colorizer" -> perPixel(image) { _, _, _, grey -> rgb(grey * 1.1 + 12, grey * 0.92, grey * 0.7) }
            "torch-srgan" -> upscale(image, 2)
            "image-editor" -> when (text) {
                "cartoon" -> perPixel(image) { r, g, b, _ -> rgb(level(r), level(g), level(b)) }
                "renaissance" -> perPixel(image) { _, _, _, grey -> rgb(grey * 1.07 + 20, grey * 0.9 + 8, grey * 0.65) }
                else -> perPixel(image) { _, _, _, grey -> (if (grey < 128) grey * 0.6 else grey * 1.3 - 76.0).let { rgb(it, it, it) } }
            }
            else -> return json(404, mapOf("status" to "No tool $tool"))
        }
        calls.add(tool to text)
        val id = UUID.randomUUID().toString()
        return json(200, mapOf("id" to id, "output_url" to serve("/job-view-file/$id/outputs/output.jpg", output.toJpeg())))
    }

    private fun perPixel(image: BufferedImage, edit: (Int, Int, Int, Double) -> Int): BufferedImage {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val pixel = image.getRGB(x, y)
            val r = pixel shr 16 and 0xFF
            val g = pixel shr 8 and 0xFF
            val b = pixel and 0xFF
            out.setRGB(x, y, edit(r, g, b, 0.299 * r + 0.587 * g + 0.114 * b))
        }
        return out
    }

    private fun rgb(r: Double, g: Double, b: Double): Int {
        fun c(v: Double) = v.toInt().coerceIn(0, 255)
        return (c(r) shl 16) or (c(g) shl 8) or c(b)
    }

    /** Four levels a channel: 0, 85, 170, 255. */
    private fun level(value: Int) = ((value + 42) / 85 * 85).toDouble()

    private fun upscale(image: BufferedImage, factor: Int): BufferedImage {
        val out = BufferedImage(image.width * factor, image.height * factor, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
            drawImage(image, 0, 0, out.width, out.height, null)
            dispose()
        }
        return out
    }
}
