// Stand-in for the Google Photos Picker API (an outside server), for runs and tests: the API at
// photospicker.googleapis.com (picking sessions and the items picked in them) and the media host
// that the items' base URLs point at (lh3.googleusercontent.com), both over HTTPS on loopback
// through StandInNetwork. It keeps the user's library of photos and videos, the sessions and what
// was picked in each; the run plays the user's part in the picker web page with pick(). Every call
// needs the OAuth token of the Google account that addGoogleAccount puts on the phone (the phone's
// account and its token stand in for Google sign-in).
package com.seltemex.standins

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf

class GooglePhotosPickerStandIn {

    /** A photo or video in the user's library; a video keeps the frame that its previews show. */
    class Item(
        val id: String,
        val filename: String,
        val mimeType: String,
        val bytes: ByteArray,
        val createTime: String = "2024-05-01T10:00:00Z",
        val videoFrame: ByteArray? = null,
        val videoProcessingStatus: String = "READY"
    ) {
        val isVideo get() = mimeType.startsWith("video/")
    }

    class Session(val id: String, val timeoutAt: Long) {
        /** What the user picked and confirmed with Done; null until then. */
        @Volatile var picked: List<Item>? = null
    }

    val library = CopyOnWriteArrayList<Item>()
    val sessions = ConcurrentHashMap<String, Session>()
    val deletedSessions = CopyOnWriteArrayList<String>()

    /** The API calls received, as "METHOD path". */
    val requests = CopyOnWriteArrayList<String>()

    /** The OAuth token Google hands the phone's account for the picker's scope. */
    val accessToken = "ya29.standin-" + UUID.randomUUID()
    var pollIntervalSeconds = 5
    var sessionTimeoutMillis = 30 * 60_000L

    private val gson = Gson()
    private val baseUrls = ConcurrentHashMap<String, Item>()
    private var api: HttpsServer? = null
    private var media: HttpsServer? = null

    fun start(): GooglePhotosPickerStandIn {
        api = StandInNetwork.httpsServer(API_HOST).apply {
            createContext("/v1/") { exchange -> respond(exchange) { apiCall(exchange) } }
            start()
        }
        media = StandInNetwork.httpsServer(MEDIA_HOST).apply {
            createContext("/") { exchange -> respond(exchange) { mediaFile(exchange) } }
            start()
        }
        return this
    }

    fun stop() {
        api?.stop(0)
        media?.stop(0)
        api = null
        media = null
    }

    /** The user picks [itemIds] in the picker page of [sessionId] and presses Done. */
    fun pick(sessionId: String, vararg itemIds: String) {
        val session = sessions.getValue(sessionId)
        check(System.currentTimeMillis() < session.timeoutAt) { "The picker page of $sessionId has timed out" }
        session.picked = itemIds.map { id -> library.first { it.id == id } }
    }

    /** The phone's Google account [email], whose token for the picker's scope this server accepts. */
    fun addGoogleAccount(context: Context, email: String) {
        val accountManager = AccountManager.get(context)
        val account = Account(email, "com.google")
        shadowOf(accountManager).addAccount(account)
        accountManager.setAuthToken(account, "oauth2:$SCOPE", accessToken)
    }

    private fun apiCall(exchange: HttpExchange): Pair<Int, Any> {
        requests.add("${exchange.requestMethod} ${exchange.requestURI.path}")
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $accessToken") {
            return error(401, "UNAUTHENTICATED", "Request had invalid authentication credentials.")
        }
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        return when {
            method == "POST" && path == "/v1/sessions" -> {
                val session = Session(UUID.randomUUID().toString(), System.currentTimeMillis() + sessionTimeoutMillis)
                sessions[session.id] = session
                200 to sessionJson(session)
            }
            path.startsWith("/v1/sessions/") -> {
                val session = sessions[path.removePrefix("/v1/sessions/")]
                    ?: return error(404, "NOT_FOUND", "Session not found.")
                when (method) {
                    "GET" -> 200 to sessionJson(session)
                    "DELETE" -> {
                        sessions.remove(session.id)
                        deletedSessions.add(session.id)
                        200 to emptyMap<String, Any>()
                    }
                    else -> error(405, "INVALID_ARGUMENT", "Method not allowed.")
                }
            }
            method == "GET" && path == "/v1/mediaItems" -> mediaItems(query(exchange))
            else -> error(404, "NOT_FOUND", "No method at $path.")
        }
    }

    private fun sessionJson(session: Session): Map<String, Any> {
        val left = (session.timeoutAt - System.currentTimeMillis()).coerceAtLeast(0)
        return mapOf(
            "id" to session.id,
            "pickerUri" to "https://photos.google.com/picker/${session.id}",
            "pollingConfig" to mapOf("pollInterval" to "${pollIntervalSeconds}s", "timeoutIn" to duration(left)),
            "expireTime" to Instant.ofEpochMilli(session.timeoutAt).toString(),
            "mediaItemsSet" to (session.picked != null)
        )
    }

    /** A protobuf Duration as JSON writes it: seconds with 0, 3, 6 or 9 fraction digits, and "s". */
    private fun duration(millis: Long) =
        if (millis % 1000 == 0L) "${millis / 1000}s" else "%d.%03ds".format(millis / 1000, millis % 1000)

    private fun mediaItems(query: Map<String, String>): Pair<Int, Any> {
        val session = sessions[query["sessionId"]] ?: return error(404, "NOT_FOUND", "Session not found.")
        val picked = session.picked ?: return error(400, "FAILED_PRECONDITION", "The user has not picked any media items yet.")
        val pageSize = (query["pageSize"]?.toIntOrNull() ?: 25).coerceIn(1, 100)
        val start = query["pageToken"]?.toIntOrNull() ?: 0
        val page = picked.drop(start).take(pageSize)
        val items = page.map { item ->
            val key = UUID.randomUUID().toString().replace("-", "")
            baseUrls[key] = item
            val metadata = if (item.isVideo) {
                // A video's width and height are always 0 and its frame rate always 30, where the
                // real API reports the video's own values.
                mapOf("width" to 0, "height" to 0,
                    "videoMetadata" to mapOf("fps" to 30.0, "processingStatus" to item.videoProcessingStatus))
            } else {
                val image = ImageIO.read(item.bytes.inputStream())
                mapOf("width" to (image?.width ?: 0), "height" to (image?.height ?: 0), "photoMetadata" to emptyMap<String, Any>())
            }
            mapOf(
                "id" to item.id,
                "createTime" to item.createTime,
                "type" to if (item.isVideo) "VIDEO" else "PHOTO",
                "mediaFile" to mapOf(
                    "baseUrl" to "https://$MEDIA_HOST/ppa/$key",
                    "mimeType" to item.mimeType,
                    "filename" to item.filename,
                    "mediaFileMetadata" to metadata
                )
            )
        }
        val next = start + page.size
        return 200 to if (next < picked.size) mapOf("mediaItems" to items, "nextPageToken" to "$next") else mapOf("mediaItems" to items)
    }

    /** A base URL with its suffix: "=d" a photo's bytes, "=dv" a video's, "=w<W>-h<H>" a preview within W x H. */
    private fun mediaFile(exchange: HttpExchange): Pair<Int, Any> {
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $accessToken") return 401 to ByteArray(0)
        val (key, suffix) = exchange.requestURI.path.removePrefix("/ppa/").split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val item = baseUrls[key] ?: return 404 to ByteArray(0)
        // Only these exact suffixes are served, and anything else gets 400. A width alone or an
        // added crop option is refused here, while the real media host accepts them.
        val size = Regex("w(\\d+)-h(\\d+)").matchEntire(suffix)
        return when {
            suffix == "d" && !item.isVideo -> 200 to item.bytes
            suffix == "dv" && item.isVideo -> 200 to item.bytes
            size != null -> preview(if (item.isVideo) item.videoFrame else item.bytes, size.groupValues[1].toInt(), size.groupValues[2].toInt())
            else -> 400 to ByteArray(0)
        }
    }

    private fun preview(bytes: ByteArray?, maxWidth: Int, maxHeight: Int): Pair<Int, Any> {
        val image = bytes?.let { ImageIO.read(it.inputStream()) } ?: return 404 to ByteArray(0)
        val scale = minOf(1.0, maxWidth.toDouble() / image.width, maxHeight.toDouble() / image.height)
        val scaled = BufferedImage((image.width * scale).toInt().coerceAtLeast(1), (image.height * scale).toInt().coerceAtLeast(1), BufferedImage.TYPE_INT_RGB)
        scaled.createGraphics().apply { drawImage(image, 0, 0, scaled.width, scaled.height, null); dispose() }
        return 200 to ByteArrayOutputStream().also { ImageIO.write(scaled, "jpg", it) }.toByteArray()
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (name, value) = it.split("=", limit = 2)
            name to URLDecoder.decode(value, "UTF-8")
        }

    private fun error(code: Int, status: String, message: String): Pair<Int, Any> =
        code to mapOf("error" to mapOf("code" to code, "message" to message, "status" to status))

    private fun respond(exchange: HttpExchange, work: () -> Pair<Int, Any>) {
        val (code, body) = try {
            work()
        } catch (t: Throwable) {
            error(500, "INTERNAL", t.message ?: t.toString())
        }
        val bytes = if (body is ByteArray) body else gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "application/octet-stream" else "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    companion object {
        const val API_HOST = "photospicker.googleapis.com"
        const val MEDIA_HOST = "lh3.googleusercontent.com"
        const val SCOPE = "https://www.googleapis.com/auth/photospicker.mediaitems.readonly"
    }
}
