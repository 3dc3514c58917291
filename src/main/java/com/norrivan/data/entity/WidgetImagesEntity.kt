/*
 * Groups a widget's image variants, read from JSON keys via Gson's SerializedName.
 */
package com.norrivan.data.entity

import com.google.gson.annotations.SerializedName

/**
 * Three of the keys share the Image16By6Entity type.
 */
data class WidgetImagesEntity(
    @SerializedName("16_6") val image16By6: Image16By6Entity,
    @SerializedName("3_4") val image3By4: Image3By4Entity,
    @SerializedName("16_6_mobile") val image16by6Mobile: Image16By6Entity,
    @SerializedName("16_6_desktop") val image16by6Desktop: Image16By6Entity
)
