package com.dordevo.flipperbridge.data

import com.google.gson.annotations.SerializedName

/** A single command entry of the flipper_commands.json catalog. */
data class FlipperCommand(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("category") val category: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("syntax") val syntax: String = "",
    @SerializedName("example") val example: String = "",
    @SerializedName("output_sample") val outputSample: String = "",
    @SerializedName("rpc_mapping") val rpcMapping: String? = null,
    @SerializedName("firmwares") val firmwares: FirmwareSupport = FirmwareSupport(),
    @SerializedName("capability_flags") val capabilityFlags: List<String> = emptyList(),
    @SerializedName("destructive") val destructive: Boolean = false,
    @SerializedName("requires_app_closed") val requiresAppClosed: Boolean = false,
    @SerializedName("tags") val tags: List<String> = emptyList(),
    @SerializedName("source") val source: String = "",
)
