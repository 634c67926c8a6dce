package com.dordevo.flipperbridge.ai

import com.dordevo.flipperbridge.data.UiMessage
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One AI service: sends the system prompt and the conversation, returns the answer text. */
interface AiClient {
    /** [conversation] holds "user" messages (visible and hidden) and "assistant" answers. */
    suspend fun chat(systemPrompt: String, conversation: List<UiMessage>): String
}

/** POSTs [body] as JSON and parses the JSON reply; an HTTP error status throws an IOException. */
internal suspend fun postJson(url: String, headers: Map<String, String>, body: JsonObject): JsonObject =
    withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 30_000
            conn.readTimeout = 120_000
            conn.setRequestProperty("Content-Type", "application/json")
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            if (code !in 200..299) throw IOException("HTTP $code: ${text.take(300)}")
            JsonParser.parseString(text).asJsonObject
        } finally {
            conn.disconnect()
        }
    }

/** Appends the conversation as {role, content} messages: "user", or "assistant" for answers. */
internal fun JsonArray.addConversation(conversation: List<UiMessage>): JsonArray = apply {
    for (msg in conversation) {
        add(JsonObject().apply {
            addProperty("role", if (msg.role == "user") "user" else "assistant")
            addProperty("content", msg.content)
        })
    }
}
