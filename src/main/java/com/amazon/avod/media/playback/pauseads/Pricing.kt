/*
 * Holds a product's price values, all kept as strings as Gson reads them.
 */
package com.amazon.avod.media.playback.pauseads

import com.google.gson.annotations.SerializedName

/**
 * Gson fills discountedPercentage from the JSON key discountPercent, not from its property name.
 */
data class Pricing(
    @SerializedName("listPrice")
    val listPrice: String,

    @SerializedName("buyingPrice")
    val buyingPrice: String,

    @SerializedName("discountPercent")
    val discountedPercentage: String,

    @SerializedName("ppu")
    val ppu: String,
)
