// What the stand-ins of the outside photo-tool, erase and chat APIs share: an HTTPS server for the
// API's fixed host (StandInNetwork), the key check against the key the app's resources give,
// multipart form parts, JSON answers, and images read and written with the JVM's ImageIO.
package com.seltemex.standins

import com.google.gson.Gson
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.decryptApiKey
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment

abstract class ApiStandIn(private val host: String, encryptedKeyResource: Int) {
    /** The key the server accepts: the app's own, decrypted as the app decrypts it. A run sets another to refuse the app's. */
    var acceptedKey: String = RuntimeEnvironment.getApplication().let {
        decryptApiKey(it.getString(encryptedKeyResource), it.getString(R.string.secret_key_for_apis))
    }

    /** Calls the account may still make; at 0 every call gets the API's quota answer. */
    @Volatile var callsLeft = Int.MAX_VALUE

    /** The results served for download, by path. */
    protected val outputs = ConcurrentHashMap<String, ByteArray>()
    protected val gson = Gson()
    private var server: HttpsServer? = null

    val baseUrl get() = "https://$host"

    fun start(): ApiStandIn {
        server = StandInNetwork.httpsServer(host).apply {
            createContext("/") { exchange ->
                val answer = try {
                    outputs[exchange.requestURI.path]?.let { Answer(200, it, "image/jpeg") } ?: handle(exchange)
                } catch (t: Throwable) {
                    json(500, mapOf("error" to (t.message ?: t.toString())))
                }
                exchange.responseHeaders.add("Content-Type", answer.type)
                exchange.sendResponseHeaders(answer.code, answer.body.size.toLong())
                exchange.responseBody.use { it.write(answer.body) }
                exchange.close()
            }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    class Answer(val code: Int, val body: ByteArray, val type: String)

    protected abstract fun handle(exchange: HttpExchange): Answer

    protected fun json(code: Int, value: Any) = Answer(code, gson.toJson(value).toByteArray(), "application/json")

    /** Counts one call against the account's quota; false once none are left. */
    protected fun takeCall(): Boolean = synchronized(this) { if (callsLeft <= 0) false else { callsLeft--; true } }

    /** Keeps [bytes] for download and gives their address. */
    protected fun serve(path: String, bytes: ByteArray): String {
        outputs[path] = bytes
        return baseUrl + path
    }
}

/** One part of a multipart/form-data body. */
class FormPart(val name: String, val fileName: String?, val bytes: ByteArray)

fun HttpExchange.formParts(): Map<String, FormPart> {
    val type = requestHeaders.getFirst("Content-Type") ?: error("No Content-Type")
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: error("Not a form: $type")
    val body = requestBody.readBytes()
    val delimiter = "\r\n--$boundary".toByteArray()
    val parts = mutableMapOf<String, FormPart>()
    // the first delimiter has no line break before it
    var start = body.indexOf("--$boundary".toByteArray(), 0)
    while (start >= 0) {
        val partStart = body.indexOf("\r\n".toByteArray(), start) + 2
        val end = body.indexOf(delimiter, partStart)
        if (end < 0) break
        val headerEnd = body.indexOf("\r\n\r\n".toByteArray(), partStart)
        val headers = String(body, partStart, headerEnd - partStart)
        val name = Regex("(?<![a-z])name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: error("A part has no name")
        val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
        parts[name] = FormPart(name, fileName, body.copyOfRange(headerEnd + 4, end))
        start = end + 2
        if (body.size >= start + boundary.length + 4 && body[start + boundary.length + 2] == '-'.code.toByte()) break
    }
    return parts
}

private fun ByteArray.indexOf(pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..size - pattern.size) {
        for (j in pattern.indices) if (this[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

fun readImage(bytes: ByteArray): BufferedImage =
    ImageIO.read(ByteArrayInputStream(bytes)) ?: error("Not an image the server can read")

fun BufferedImage.toJpeg(): ByteArray {
    val rgb = if (type == BufferedImage.TYPE_INT_RGB) this else
        BufferedImage(width, height, BufferedImage.TYPE_INT_RGB).also { it.graphics.drawImage(this, 0, 0, null) }
    return ByteArrayOutputStream().also { ImageIO.write(rgb, "jpg", it) }.toByteArray()
}
