// Stand-in for the push service's REST API (an outside server; the served OneSignal client library
// calls https://api.onesignal.com/). Over HTTPS at that host name (StandInNetwork), it answers what
// the client asks at start (the app's Android parameters, creating the device's player, sessions and
// updates) and keeps the notifications posted to it, with the number of known players each reaches.
// No push is delivered anywhere.
package com.seltemex.standins

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsServer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PushStandIn {
    /** The players (devices) made so far, by id, with what the device sent. */
    val players = ConcurrentHashMap<String, JsonObject>()

    /** Every notification posted to the service. */
    val notifications = CopyOnWriteArrayList<JsonObject>()

    private var server: HttpsServer? = null

    fun start(): PushStandIn {
        server = StandInNetwork.httpsServer(HOST).apply {
            createContext("/") { exchange -> answer(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        val body = exchange.requestBody.readBytes().decodeToString()
        val json = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
        val (code, response) = when {
            path.endsWith("/android_params.js") -> 200 to ANDROID_PARAMS
            exchange.requestMethod == "POST" && path == "/players" -> {
                val id = UUID.randomUUID().toString()
                players[id] = json
                200 to """{"success":true,"id":"$id"}"""
            }
            // Any method on a known player answers success without storing what was sent, so
            // players keeps only the first POST, whereas the service updates the device's record.
            path.startsWith("/players/") -> {
                val id = path.removePrefix("/players/").substringBefore('/')
                if (players.containsKey(id)) 200 to """{"success":true,"id":"$id"}""" else 400 to """{"errors":["No player with id $id"]}"""
            }
            // No Authorization header is checked, and only include_player_ids counts: ids [a, b]
            // with only a known give recipients 1, while segments or filters give 0, unlike the
            // service.
            exchange.requestMethod == "POST" && path == "/notifications" -> {
                notifications.add(json)
                val reached = json.getAsJsonArray("include_player_ids")?.count { players.containsKey(it.asString) } ?: 0
                if (reached == 0) 200 to """{"id":"","recipients":0,"errors":["All included players are not subscribed"]}"""
                else 200 to """{"id":"${UUID.randomUUID()}","recipients":$reached}"""
            }
            else -> 404 to """{"errors":["Not found: ${exchange.requestMethod} $path"]}"""
        }
        val bytes = response.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val HOST = "api.onesignal.com"

        /** The app's settings on the service: the sender id of the phone's messaging (firebase_config), nothing required. */
        private const val ANDROID_PARAMS = """{"awl_list":{},"android_sender_id":"100000000000","enterp":false,
            "require_email_auth":false,"require_user_id_auth":false,"use_email_auth":false,"fba":false,
            "restore_ttl_filter":true,"clear_group_on_summary_click":true,"receive_receipts_enable":false,
            "disable_gms_missing_prompt":true,"unsubscribe_on_notifications_disabled":true,
            "location_shared":false,"requires_user_privacy_consent":false,"chnl_lst":[],"outcomes":{}}"""
    }
}
