// Stand-in for the erase API (an outside server) at the fixed host MagicEraseFragment calls, with
// the protocol written at the top of that fragment: POST /v1/token with the header "api-key"
// answers {"token"}; a multipart POST /v1/magic-eraser with "image" and "mask" (one size, the
// mask white where erased) and "Authorization: Bearer <token>" answers {"output_url"}, where the
// erased JPEG is fetched. The erase fills the masked pixels from their surroundings, ring by ring
// from the mask's edge inwards, each pixel the mean of its already known neighbours. A wrong key
// or token gets 401, a used-up account 429, images of two sizes 400.
package com.seltemex.standins

import com.seltemex.picturekeeperlibrary.R
import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class EraseApiStandIn : ApiStandIn("api.magicstudio.com", R.string.magic_studio_api_key_encrypted) {

    private val tokens = ConcurrentHashMap.newKeySet<String>()

    /** The masks of the accepted erases, as the server read them (true where erased). */
    val masks = mutableListOf<Array<BooleanArray>>()

    override fun handle(exchange: HttpExchange): Answer {
        if (exchange.requestMethod != "POST") return json(404, mapOf("error" to "Not found"))
        return when (exchange.requestURI.path) {
            "/v1/token" ->
                if (exchange.requestHeaders.getFirst("api-key") != acceptedKey) json(401, mapOf("error" to "Invalid API key"))
                else json(200, mapOf("token" to UUID.randomUUID().toString().also { tokens.add(it) }))
            "/v1/magic-eraser" -> erase(exchange)
            else -> json(404, mapOf("error" to "Not found"))
        }
    }

    private fun erase(exchange: HttpExchange): Answer {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in tokens) return json(401, mapOf("error" to "Invalid token"))
        if (!takeCall()) return json(429, mapOf("error" to "Quota exceeded"))
        val parts = exchange.formParts()
        val image = readImage(parts["image"]?.bytes ?: return json(400, mapOf("error" to "No image")))
        val maskImage = readImage(parts["mask"]?.bytes ?: return json(400, mapOf("error" to "No mask")))
        if (image.width != maskImage.width || image.height != maskImage.height) return json(400, mapOf("error" to "Image and mask differ in size"))
        val mask = Array(image.width) { x -> BooleanArray(image.height) { y -> (maskImage.getRGB(x, y) shr 8 and 0xFF) > 127 } }
        synchronized(masks) { masks.add(mask.map { it.copyOf() }.toTypedArray()) }
        val output = fill(image, mask)
        return json(200, mapOf("output_url" to serve("/v1/outputs/${UUID.randomUUID()}.jpg", output.toJpeg())))
    }

    /**
     * Colours come out as integer means of their neighbours, so an erased region is a smooth blend
     * with no texture. The real service makes up new content instead, so tests should not expect
     * its pixels.
     */
    private fun fill(image: BufferedImage, unknown: Array<BooleanArray>): BufferedImage {
        val out = BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB).also { it.graphics.drawImage(image, 0, 0, null) }
        while (true) {
            val ring = mutableListOf<Pair<Int, Int>>()
            val colours = mutableListOf<Int>()
            for (x in 0 until out.width) for (y in 0 until out.height) {
                if (!unknown[x][y]) continue
                var r = 0; var g = 0; var b = 0; var n = 0
                for (dx in -1..1) for (dy in -1..1) {
                    val nx = x + dx; val ny = y + dy
                    if (nx !in 0 until out.width || ny !in 0 until out.height || unknown[nx][ny]) continue
                    val p = out.getRGB(nx, ny)
                    r += p shr 16 and 0xFF; g += p shr 8 and 0xFF; b += p and 0xFF; n++
                }
                if (n > 0) { ring.add(x to y); colours.add(((r / n) shl 16) or ((g / n) shl 8) or (b / n)) }
            }
            if (ring.isEmpty()) return out
            ring.forEachIndexed { i, (x, y) -> out.setRGB(x, y, colours[i]); unknown[x][y] = false }
        }
    }
}
