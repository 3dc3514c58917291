package com.norrivan.data.api.lumina

import com.google.gson.annotations.SerializedName

/**
 * Resources object from Lumina API
 */
data class LuminaResourcesEntity(
    @SerializedName("inPlaybackRatingV3") val inPlaybackRatingV3: InPlaybackRatingV3Entity?
)
