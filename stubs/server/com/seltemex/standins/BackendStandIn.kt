// Stand-in for the app's own backend (an outside server): a small HTTP server on loopback that
// does the real work for the actions the app posts to R.string.url_api_endpoint (users, tokens,
// log uploads, cloud-backup transfers) and keeps the phone-home posts, all in memory.
package com.seltemex.standins

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * Answers the app's backend actions from memory: users keyed by lower-cased email, tokens that map
 * to emails, transfers in a list, uploaded log bytes by path, and customer-log and phone-home
 * bodies as posted. Nothing outlives this object, so each new instance starts with no accounts,
 * and a token stays valid until logoutUser or deleteUser removes it. Each /api/ reply is JSON
 * built with gson; a thrown error becomes a 500 with its message, while many refusals, such as a
 * wrong password or an unknown token, still come back as 200 with status error.
 */
class BackendStandIn(private val port: Int = DEFAULT_PORT) {

    data class User(
        val id: Int,
        var email: String,
        var password: String,
        var first_name: String,
        var last_name: String,
        var birthday: String?
    )

    data class Transfer(
        val id: Int,
        val userId: Int,
        val totalCount: Map<String, Int>,
        val device: Map<String, String>,
        val prefix: String,
        val uploaded: MutableMap<String, MutableList<String>> = mutableMapOf(
            "photos" to mutableListOf(), "videos" to mutableListOf(), "contacts" to mutableListOf()
        ),
        var status: String = "in_progress",
        /** The statuses reported, in the order the backend took them in. */
        val reports: MutableList<String> = CopyOnWriteArrayList()
    )

    private val gson = Gson()
    private val nextId = AtomicInteger(1)
    val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, String>()
    val transfers = CopyOnWriteArrayList<Transfer>()
    val uploadedLogs = ConcurrentHashMap<String, ByteArray>()
    val customerLogRequests = CopyOnWriteArrayList<JsonObject>()
    val phoneHomePosts = CopyOnWriteArrayList<String>()

    /** Credentials handed out with each transfer; an S3 stand-in checks uploads against them. */
    val s3AccessKey = "standin-" + UUID.randomUUID().toString().take(8)
    val s3SecretKey = UUID.randomUUID().toString()
    var s3Bucket = "backups"
    var s3Region = "us-west-2"

    /** Runs before a report's status is taken in (a test can make the backend slow to answer one). */
    var beforeReport: (status: String) -> Unit = {}

    private var server: HttpServer? = null

    val baseUrl get() = "http://127.0.0.1:$port"

    fun start(): BackendStandIn {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext("/api/") { exchange -> handle(exchange) { api(exchange) } }
        httpServer.createContext("/uploads/") { exchange -> handle(exchange) { upload(exchange) } }
        httpServer.createContext("/phonehome") { exchange ->
            handle(exchange) {
                phoneHomePosts.add(exchange.requestBody.readBytes().decodeToString())
                200 to ""
            }
        }
        // requests are answered side by side, as a real server does
        httpServer.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        httpServer.start()
        server = httpServer
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** An account that exists on the server before the run, as one made earlier would. */
    fun addUser(email: String, password: String, firstName: String = "Test", lastName: String = "User"): User =
        User(nextId.getAndIncrement(), email.lowercase(), password, firstName, lastName, null).also { users[it.email] = it }

    /** The user a token belongs to, for runs that check what the app changed. */
    fun userForToken(token: String): User? = tokens[token]?.let { users[it] }

    /** A session token for [email], as signing in gives one (for tests that start behind the sign-in screen). */
    fun tokenFor(email: String): String = newToken(users.getValue(email))

    private fun handle(exchange: HttpExchange, work: () -> Pair<Int, String>) {
        val (code, body) = try {
            work()
        } catch (t: Throwable) {
            500 to gson.toJson(mapOf("status" to "error", "message" to (t.message ?: t.toString())))
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun upload(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "PUT") return 405 to ""
        uploadedLogs[exchange.requestURI.path] = exchange.requestBody.readBytes()
        return 200 to ""
    }

    private fun api(exchange: HttpExchange): Pair<Int, String> {
        if (exchange.requestMethod != "POST") return 405 to ""
        val request = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject
        val data = request.getAsJsonObject("data") ?: JsonObject()
        val token = request.get("token")?.takeIf { !it.isJsonNull }?.asString
        return when (val action = request.get("action")?.asString) {
            "signUpUser" -> signUp(data)
            "signInUser" -> signIn(data)
            "getUserInfo" -> withUser(token) { user -> 200 to userResponse(user, token!!) }
            "updateUser" -> withUser(token) { user ->
                data.get("first_name")?.asString?.let { user.first_name = it }
                data.get("last_name")?.asString?.let { user.last_name = it }
                if (data.has("birthday")) user.birthday = data.get("birthday").takeIf { !it.isJsonNull }?.asString
                200 to userResponse(user, token!!)
            }
            "deleteUser" -> withUser(token, unknownCode = 401) { user ->
                users.remove(user.email)
                tokens.entries.removeIf { it.value == user.email }
                200 to ""
            }
            "logoutUser" -> withUser(token, unknownCode = 401) {
                tokens.remove(token)
                200 to ""
            }
            "getLogUploadUrl" -> {
                val prefix = data.get("prefix")?.asString?.ifEmpty { null } ?: "anonymous"
                200 to gson.toJson(mapOf("url" to "$baseUrl/uploads/$prefix/${UUID.randomUUID()}.zip"))
            }
            // The app sends the request also when it had no log to upload, so the file is optional.
            "addCustomerLog" -> {
                if (data.get("url")?.asString.isNullOrEmpty()) return 400 to error("The request names no log upload URL")
                customerLogRequests.add(data)
                200 to gson.toJson(mapOf("status" to "success", "message" to null))
            }
            "resetTransfers" -> withUser(token) { user ->
                transfers.removeIf { it.userId == user.id }
                200 to gson.toJson(mapOf("status" to "success", "message" to null))
            }
            "startUpload" -> withUser(token) { user -> startUpload(user, data) }
            "reportUpload" -> withUser(token) { user -> reportUpload(user, data) }
            "getTransferBrief" -> withUser(token) { user -> 200 to transferBrief(user) }
            else -> 400 to error("Unknown action $action")
        }
    }

    private fun error(message: String) = gson.toJson(mapOf("status" to "error", "message" to message))

    private fun withUser(token: String?, unknownCode: Int = 200, work: (User) -> Pair<Int, String>): Pair<Int, String> {
        val user = token?.let { userForToken(it) } ?: return unknownCode to error("Invalid or expired token")
        return work(user)
    }

    private fun userResponse(user: User, token: String) = gson.toJson(
        mapOf(
            "status" to "success",
            "user" to mapOf(
                "id" to user.id, "email" to user.email, "first_name" to user.first_name,
                "last_name" to user.last_name, "birthday" to user.birthday
            ),
            "token" to token,
            "message" to null
        )
    )

    private fun newToken(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user.email }

    private fun signUp(data: JsonObject): Pair<Int, String> {
        val email = data.get("email")?.asString?.trim()?.lowercase().orEmpty()
        val password = data.get("password")?.asString.orEmpty()
        if (!EMAIL.matches(email)) return 200 to error("Please enter a valid email address")
        if (password.length < 6) return 200 to error("Password must be at least 6 characters")
        if (users.containsKey(email)) return 200 to error("An account with this email address already exists")
        val user = User(
            nextId.getAndIncrement(), email, password,
            data.get("first_name")?.asString.orEmpty(), data.get("last_name")?.asString.orEmpty(),
            data.get("birthday")?.takeIf { !it.isJsonNull }?.asString
        )
        users[email] = user
        return 200 to userResponse(user, newToken(user))
    }

    private fun signIn(data: JsonObject): Pair<Int, String> {
        val email = data.get("email")?.asString?.trim()?.lowercase().orEmpty()
        val user = users[email] ?: return 200 to error("No account found with this email address")
        if (user.password != data.get("password")?.asString) return 200 to error("Incorrect password")
        return 200 to userResponse(user, newToken(user))
    }

    private fun startUpload(user: User, data: JsonObject): Pair<Int, String> {
        val totalJson = data.getAsJsonObject("total_count") ?: JsonObject()
        val total = listOf("photos", "videos", "contacts").associateWith { totalJson.get(it)?.asInt ?: 0 }
        val device = listOf("device_id", "device_name", "device_os", "device_os_version", "device_maker", "device_model")
            .associate { it.removePrefix("device_") to (data.get(it)?.asString ?: "") }
        val id = nextId.getAndIncrement()
        val transfer = Transfer(id, user.id, total, device, "${user.id}/$id/")
        transfers.add(transfer)
        return 200 to transferResponse(transfer, withConfig = true)
    }

    private fun reportUpload(user: User, data: JsonObject): Pair<Int, String> {
        val transferId = data.get("transfer_id")?.asInt
        val transfer = transfers.firstOrNull { it.id == transferId && it.userId == user.id }
            ?: return 200 to error("Unknown transfer $transferId")
        val status = data.get("status")?.asString
        status?.let(beforeReport)
        synchronized(transfer) {
            for (kind in listOf("photos", "videos", "contacts")) {
                data.getAsJsonArray(kind)?.forEach { name ->
                    val names = transfer.uploaded.getValue(kind)
                    if (!names.contains(name.asString)) names.add(name.asString)
                }
            }
            status?.let { transfer.status = it; transfer.reports.add(it) }
        }
        return 200 to transferResponse(transfer, withConfig = false)
    }

    private fun transferResponse(transfer: Transfer, withConfig: Boolean): String {
        val body = mutableMapOf<String, Any?>(
            "status" to "success",
            "transfer" to mapOf(
                "id" to transfer.id,
                "total_count" to transfer.totalCount,
                "upload_count" to transfer.uploaded.mapValues { it.value.size },
                "upload_device" to mapOf(
                    "id" to transfer.device["id"], "name" to transfer.device["name"], "os" to transfer.device["os"],
                    "os_version" to transfer.device["os_version"], "maker" to transfer.device["maker"],
                    "model" to transfer.device["model"]
                ),
                "upload_status" to transfer.status
            ),
            "message" to null
        )
        if (withConfig) {
            body["config"] = mapOf(
                "region" to s3Region, "bucket" to s3Bucket, "prefix" to transfer.prefix,
                "use_accelerate_endpoint" to false,
                "credentials" to mapOf(
                    "access_key" to s3AccessKey, "secret_key" to s3SecretKey,
                    "session_token" to "session-" + transfer.id, "expiration" to false
                )
            )
        }
        return gson.toJson(body)
    }

    /** Per transfer, how many of its uploaded files still wait to be copied from the cloud. */
    private fun transferBrief(user: User): String {
        val data = transfers.filter { it.userId == user.id }.map { transfer ->
            mapOf("transfer_id" to transfer.id, "pending_count" to transfer.uploaded.values.sumOf { it.size })
        }
        return gson.toJson(mapOf("status" to "success", "data" to data, "message" to null))
    }

    companion object {
        const val DEFAULT_PORT = 8089
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}
