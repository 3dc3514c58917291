/*
 * Describes a product with its nested Pricing and title, as read by Gson.
 */
package com.amazon.avod.media.playback.pauseads

import com.google.gson.annotations.SerializedName

/**
 * isInStock comes from the JSON key inStock; it and isPrime may be null.
 */
data class ProductMetadata(
    @SerializedName("pricing")
    val pricing: Pricing,

    @SerializedName("title")
    val title: String,

    @SerializedName("isPrime")
    val isPrime: Boolean? = null,

    @SerializedName("inStock")
    val isInStock: Boolean? = null,
)
