/*
 * Holds one catalog category, whose id seeds a zero count in categorySummary.
 */
package com.dordevo.flipperbridge.data

import com.google.gson.annotations.SerializedName

data class FlipperCategory(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
)
