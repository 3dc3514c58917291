/*
 * Gson wrapper whose single android key holds the nested age assurance object.
 */
package com.norrivan.data.entity

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AgeAssuranceAndroidEntity(
    @SerializedName("android")
    @Expose
    val android: AgeAssuranceEntity
)
