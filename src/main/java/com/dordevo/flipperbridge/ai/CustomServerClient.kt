package com.dordevo.flipperbridge.ai

import com.dordevo.flipperbridge.data.UiMessage

/** A self-hosted chat-completions server, POSTed to serverUrl exactly as entered; key optional. */
class CustomServerClient(
    private val apiKey: String,
    private val serverUrl: String,
    private val model: String,
) : AiClient {

    override suspend fun chat(systemPrompt: String, conversation: List<UiMessage>): String =
        chatCompletions(serverUrl, apiKey, model, systemPrompt, conversation)
}
