/*
 * Gson shapes for a command's per-firmware support. A firmware key absent from the JSON leaves its
 * entry null.
 */
package com.dordevo.flipperbridge.data

import com.google.gson.annotations.SerializedName

/** Per-firmware support of one catalog command. */
data class FirmwareSupport(
    @SerializedName("official") val official: FirmwareEntry? = null,
    @SerializedName("roguemaster") val roguemaster: FirmwareEntry? = null,
)

/**
 * A missing "supported" field reads as false.
 */
data class FirmwareEntry(
    @SerializedName("supported") val supported: Boolean = false,
)
