package com.dordevo.flipperbridge.data

/** The order is the provider spinner's order in SettingsDialog. */
enum class AiProvider { CLAUDE, GEMINI, OPENAI, CUSTOM }
