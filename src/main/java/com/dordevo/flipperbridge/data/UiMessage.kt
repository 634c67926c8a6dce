/*
 * One chat entry for display, with command status, terminal output, a hidden flag and creation
 * time.
 */
package com.dordevo.flipperbridge.data

data class UiMessage(
    val role: String,
    val content: String,
    val isCommand: Boolean = false,
    val commandStatus: CommandStatus = CommandStatus.NONE,
    val terminalOutput: String = "",
    val isHidden: Boolean = false,
    val timestamp: Long = System.currentTimeMillis()
)
