/*
 * One named AI connection: provider, API key, server URL and model, stored as JSON.
 */
package com.dordevo.flipperbridge.data

data class SavedConnection(
    val name: String,
    val description: String = "",
    val provider: AiProvider,
    val apiKey: String = "",
    val serverUrl: String = "",
    val model: String = "default"  // custom server model name
)
