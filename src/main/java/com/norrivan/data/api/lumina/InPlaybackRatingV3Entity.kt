package com.norrivan.data.api.lumina

import com.google.gson.annotations.SerializedName

/**
 * Rating information from Lumina API
 */
data class InPlaybackRatingV3Entity(
    @SerializedName("ratingInfo") val ratingInfo: RatingInfoEntity?,
    @SerializedName("contentDescriptors") val contentDescriptors: List<String>?
)
