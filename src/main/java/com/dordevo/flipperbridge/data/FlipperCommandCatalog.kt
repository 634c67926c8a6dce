package com.dordevo.flipperbridge.data

import com.google.gson.annotations.SerializedName

// ── Root catalog ─────────────────────────────────────────────────────────────
data class FlipperCommandCatalog(
    @SerializedName("version") val version: String = "",
    @SerializedName("timestamp") val timestamp: String = "",
    @SerializedName("firmwares_supported") val firmwaresSupported: List<String> = emptyList(),
    @SerializedName("categories") val categories: List<FlipperCategory> = emptyList(),
    @SerializedName("commands") val commands: List<FlipperCommand> = emptyList()
)
