package com.norrivan.data.api.lumina

import com.google.gson.annotations.SerializedName

/**
 * DTO returned by the Lumina API
 */
data class LuminaResponseEntity(
    @SerializedName("resources") val resources: LuminaResourcesEntity?
)
