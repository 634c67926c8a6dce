package com.dordevo.flipperbridge.data

/**
 * The conversation: visible bubbles and the hidden messages that carry command output back to
 * the AI. countdownSeconds is the running long command's countdown, -1 when none runs.
 */
class ChatHistory {
    val messages = mutableListOf<UiMessage>()

    @Volatile var countdownSeconds: Int = -1

    val visible: List<UiMessage> get() = messages.filter { !it.isHidden }
}
