/*
 * OpenAiClient and CustomServerClient both go through chatCompletions. This one appends the fixed
 * completions path to baseUrl, while the custom server passes its URL unchanged. The request is
 * the system prompt followed by the conversation, and the answer is the first choice's message
 * content.
 */
package com.dordevo.flipperbridge.ai

import com.dordevo.flipperbridge.data.UiMessage
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** OpenAI chat completions API. */
class OpenAiClient(
    private val apiKey: String,
    private val baseUrl: String = "https://api.openai.com",
    private val model: String = "gpt-4o",
) : AiClient {

    override suspend fun chat(systemPrompt: String, conversation: List<UiMessage>): String =
        chatCompletions("$baseUrl/v1/chat/completions", apiKey, model, systemPrompt, conversation)
}

/** One chat-completions request; the key is sent as a Bearer token unless it is blank. */
internal suspend fun chatCompletions(
    url: String,
    apiKey: String,
    model: String,
    systemPrompt: String,
    conversation: List<UiMessage>,
): String {
    val messages = JsonArray()
    // The system prompt is always the first message, before the conversation.
    messages.add(JsonObject().apply {
        addProperty("role", "system")
        addProperty("content", systemPrompt)
    })
    messages.addConversation(conversation)
    val body = JsonObject().apply {
        addProperty("model", model)
        add("messages", messages)
    }
    // A blank key sends no Authorization header, so keyless servers can be used.
    val headers = if (apiKey.isNotBlank()) mapOf("Authorization" to "Bearer $apiKey") else emptyMap()
    val reply = postJson(url, headers, body)
    // Only the first choice is used.
    return reply.getAsJsonArray("choices")[0].asJsonObject
        .getAsJsonObject("message").get("content").asString
}
