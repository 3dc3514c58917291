/*
 * Gson payload pairing a user id with a receipt id; both default to empty strings in Kotlin.
 */
package com.norrivan.data.entity

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AmazonReceiptEntity(
    @SerializedName("userId")
    @Expose
    val userId: String = "",

    @SerializedName("receiptId")
    @Expose
    val receiptId: String = ""
)
