/*
 * Gson-serialized payload with an id, a type and a nullable enqueue string; @Keep stops code
 * shrinking from stripping the class that Gson reads by reflection.
 */
package com.norrivan.data.entity

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AddToMyListEntity(
        @SerializedName("id")
        @Expose
        val id: String,
        @SerializedName("type")
        @Expose
        val type: String,
        @SerializedName("enqueue")
        @Expose
        val enqueue: String?
)
