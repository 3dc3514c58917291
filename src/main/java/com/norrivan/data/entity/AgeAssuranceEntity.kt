/*
 * Gson model with a nullable integer userStatus and optional ageLower and ageUpper bounds, each
 * left null when missing from the JSON.
 */
package com.norrivan.data.entity

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AgeAssuranceEntity(
    @SerializedName("userStatus")
    @Expose
    val userStatus: Int?,
    @SerializedName("ageLower")
    @Expose
    val ageLower: Int? = null,
    @SerializedName("ageUpper")
    @Expose
    val ageUpper: Int? = null
)
