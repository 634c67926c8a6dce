/*
 * Sends one generateContent request with the system prompt as systemInstruction and each message
 * as a content with one text part. The model is part of the URL path, and the key goes in a
 * header.
 */
package com.dordevo.flipperbridge.ai

import com.dordevo.flipperbridge.data.UiMessage
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Google Gemini generateContent API. */
class GeminiClient(
    private val apiKey: String,
    private val baseUrl: String = "https://generativelanguage.googleapis.com",
    private val model: String = "gemini-2.0-flash",
) : AiClient {

    override suspend fun chat(systemPrompt: String, conversation: List<UiMessage>): String {
        val contents = JsonArray()
        for (msg in conversation) {
            contents.add(JsonObject().apply {
                // Gemini's role names: every non-user message is sent as "model".
                addProperty("role", if (msg.role == "user") "user" else "model")
                add("parts", textParts(msg.content))
            })
        }
        val body = JsonObject().apply {
            add("systemInstruction", JsonObject().apply { add("parts", textParts(systemPrompt)) })
            add("contents", contents)
        }
        val url = "$baseUrl/v1beta/models/$model:generateContent"
        val reply = postJson(url, mapOf("x-goog-api-key" to apiKey), body)
        // Only the first candidate is read; its text parts are concatenated, and a part without
        // text adds nothing.
        return reply.getAsJsonArray("candidates")[0].asJsonObject
            .getAsJsonObject("content").getAsJsonArray("parts")
            .joinToString("") { it.asJsonObject.get("text")?.asString ?: "" }
    }

    /**
     * Wraps text as a one-element parts array: [{"text": text}].
     */
    private fun textParts(text: String) = JsonArray().apply {
        add(JsonObject().apply { addProperty("text", text) })
    }
}
