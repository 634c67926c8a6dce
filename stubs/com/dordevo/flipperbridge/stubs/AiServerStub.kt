/*
 * Stand-in for the AI services: one HTTP server on 127.0.0.1 that speaks the Claude Messages,
 * Gemini generateContent and chat-completions formats. Its answer is computed from the last
 * message it receives: "run <command>" asks for that command as a [CMD] line, a command's output
 * is quoted by its first line, anything else is echoed. /v1/chat/completions is the hosted API
 * and needs the key; /local/v1/chat/completions is a self-hosted server without one.
 */
package com.dordevo.flipperbridge.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class AiServerStub(val apiKey: String = "stub-key") : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The last request body received, with its path: what the app sent. */
    @Volatile var lastPath: String? = null
    @Volatile var lastRequest: JsonObject? = null

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        lastPath = path
        lastRequest = body
        val headers = ex.requestHeaders
        when {
            // Only the x-api-key header is checked; the real Messages API also rejects a request
            // without the anthropic-version header or without max_tokens, which this stub answers.
            path == "/v1/messages" -> {
                if (headers.getFirst("x-api-key") != apiKey) {
                    return reply(ex, 401, """{"type":"error","error":{"type":"authentication_error","message":"invalid x-api-key"}}""")
                }
                val last = body.getAsJsonArray("messages").last().asJsonObject.get("content").asString
                reply(ex, 200, JsonObject().apply {
                    addProperty("type", "message")
                    addProperty("role", "assistant")
                    add("content", JsonArray().apply {
                        add(JsonObject().apply { addProperty("type", "text"); addProperty("text", answer(last)) })
                    })
                    addProperty("stop_reason", "end_turn")
                }.toString())
            }
            path.startsWith("/v1beta/models/") && path.endsWith(":generateContent") -> {
                val key = headers.getFirst("x-goog-api-key") ?: ex.requestURI.query?.substringAfter("key=", "")
                if (key != apiKey) {
                    return reply(ex, 401, """{"error":{"code":401,"message":"API key not valid. Please pass a valid API key.","status":"UNAUTHENTICATED"}}""")
                }
                val last = body.getAsJsonArray("contents").last().asJsonObject.getAsJsonArray("parts")
                    .joinToString("") { it.asJsonObject.get("text").asString }
                val parts = JsonArray().apply { add(JsonObject().apply { addProperty("text", answer(last)) }) }
                val content = JsonObject().apply { addProperty("role", "model"); add("parts", parts) }
                val candidate = JsonObject().apply { add("content", content); addProperty("finishReason", "STOP") }
                reply(ex, 200, JsonObject().apply { add("candidates", JsonArray().apply { add(candidate) }) }.toString())
            }
            // Real chat completions replies also carry id, created, model and usage fields, which
            // this reply leaves out.
            path == "/v1/chat/completions" || path == "/local/v1/chat/completions" -> {
                if (path == "/v1/chat/completions" && headers.getFirst("Authorization") != "Bearer $apiKey") {
                    return reply(ex, 401, """{"error":{"message":"Incorrect API key provided.","type":"invalid_request_error","code":"invalid_api_key"}}""")
                }
                val last = body.getAsJsonArray("messages").last().asJsonObject.get("content").asString
                val message = JsonObject().apply { addProperty("role", "assistant"); addProperty("content", answer(last)) }
                val choice = JsonObject().apply {
                    addProperty("index", 0)
                    add("message", message)
                    addProperty("finish_reason", "stop")
                }
                reply(ex, 200, JsonObject().apply {
                    addProperty("object", "chat.completion")
                    add("choices", JsonArray().apply { add(choice) })
                }.toString())
            }
            else -> reply(ex, 404, """{"error":"not found"}""")
        }
    }

    private fun reply(ex: HttpExchange, code: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** The answer to the last message received. */
        fun answer(last: String): String = when {
            last.startsWith("run ") -> "Running it on your Flipper.\n[CMD] ${last.removePrefix("run ").trim()}"
            last.startsWith("Command output for `") -> {
                val output = last.substringAfter('\n').lineSequence().firstOrNull { it.isNotBlank() }
                "The Flipper answered: ${output ?: "(no output)"}"
            }
            else -> "You said: $last"
        }
    }
}
