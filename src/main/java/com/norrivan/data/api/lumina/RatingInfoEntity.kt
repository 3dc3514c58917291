package com.norrivan.data.api.lumina

import com.google.gson.annotations.SerializedName

/**
 * Rating information from Lumina API
 */
data class RatingInfoEntity(
    @SerializedName("ratingDisplayText") val ratingDisplayText: String?
)
