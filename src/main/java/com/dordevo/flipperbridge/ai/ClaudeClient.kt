/*
 * Sends one Anthropic Messages request: the system prompt goes as its own field, the conversation
 * as role/content messages, and the key and API version as headers. The reply's text blocks are
 * joined into one answer.
 */
package com.dordevo.flipperbridge.ai

import com.dordevo.flipperbridge.data.UiMessage
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Anthropic Messages API. */
class ClaudeClient(
    private val apiKey: String,
    private val baseUrl: String = "https://api.anthropic.com",
    private val model: String = "claude-sonnet-4-20250514",
) : AiClient {

    override suspend fun chat(systemPrompt: String, conversation: List<UiMessage>): String {
        val body = JsonObject().apply {
            addProperty("model", model)
            addProperty("max_tokens", 4096)
            addProperty("system", systemPrompt)
            add("messages", JsonArray().addConversation(conversation))
        }
        val headers = mapOf("x-api-key" to apiKey, "anthropic-version" to "2023-06-01")
        val reply = postJson("$baseUrl/v1/messages", headers, body)
        // Blocks whose type is not "text" are skipped; a reply with no text block gives an empty
        // string.
        return reply.getAsJsonArray("content")
            .map { it.asJsonObject }
            .filter { it.get("type")?.asString == "text" }
            .joinToString("") { it.get("text").asString }
    }
}
