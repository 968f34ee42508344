// Stand-in for the chat API (an outside server) at the host the served OpenAI client calls by
// default (the card designer's smart text sets none): POST /v1/chat/completions with
// "Authorization: Bearer <key>" answers a chat completion whose reply is built from the prompt: the
// user's words, as many as the system message asks for ("about N words"; as many as the user's
// message when it names no number), taken from the user's sentences last first. A wrong key gets
// 401 and a used-up account 429, with the API's error object.
package com.seltemex.standins

import com.google.gson.JsonParser
import com.seltemex.picturekeeperlibrary.R
import com.sun.net.httpserver.HttpExchange
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

class ChatApiStandIn : ApiStandIn("api.openai.com", R.string.open_ai_api_key_encrypted) {

    /** The accepted requests: the system message and the user's message. */
    val prompts = CopyOnWriteArrayList<Pair<String, String>>()

    override fun handle(exchange: HttpExchange): Answer {
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != "/v1/chat/completions") return error(404, "Not found", "invalid_request_error")
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $acceptedKey") return error(401, "Incorrect API key provided", "invalid_api_key")
        if (!takeCall()) return error(429, "You exceeded your current quota", "insufficient_quota")
        // A body without a messages array throws here, and ApiStandIn answers 500 with a bare
        // error string; the API answers 400 with an error object.
        val request = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject
        val messages = request.getAsJsonArray("messages").map { it.asJsonObject }
        fun content(role: String) = messages.lastOrNull { it.get("role").asString == role }?.get("content")?.asString ?: ""
        val system = content("system")
        val user = content("user")
        prompts.add(system to user)

        val sentences = user.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }.reversed()
        val words = sentences.flatMap { it.trim().split(Regex("\\s+")) }.ifEmpty { listOf("Hello") }
        val wanted = Regex("about ([0-9.]+) words").find(system)?.groupValues?.get(1)?.toDouble()?.roundToInt()?.coerceAtLeast(1) ?: words.size
        val reply = List(wanted) { words[it % words.size] }.joinToString(" ")

        return json(200, mapOf(
            "id" to "chatcmpl-${prompts.size}",
            "object" to "chat.completion",
            "created" to System.currentTimeMillis() / 1000,
            "model" to request.get("model").asString,
            "choices" to listOf(mapOf("index" to 0, "message" to mapOf("role" to "assistant", "content" to reply), "finish_reason" to "stop")),
            "usage" to mapOf("prompt_tokens" to (system + user).split(" ").size, "completion_tokens" to wanted, "total_tokens" to (system + user).split(" ").size + wanted)
        ))
    }

    private fun error(code: Int, message: String, type: String) =
        json(code, mapOf("error" to mapOf("message" to message, "type" to type, "param" to null, "code" to type)))
}
