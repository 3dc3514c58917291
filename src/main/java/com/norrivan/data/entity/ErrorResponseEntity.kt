/*
 * Parses an error body in JSON into an ErrorResponseEntity with Gson, mapping the JSON keys
 * message and rate_limit_recover_time_in_seconds onto renamed fields.
 */
package com.norrivan.data.entity

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

data class ErrorResponseEntity(
    val messages: List<String>? = null,
    val errors: List<ErrorEntity>? = null,
    @SerializedName("message")
    val toastMessage: String? = null,
    @SerializedName("rate_limit_recover_time_in_seconds")
    val rateLimitRecoverTime: Long? = null
) {
    companion object {
        fun String.toErrorResponseEntity(): ErrorResponseEntity? {
            // Only JsonSyntaxException is caught, so malformed JSON is logged at debug level and
            // returns null instead of throwing.
            return try {
                Gson().fromJson(this, ErrorResponseEntity::class.java)
            } catch (e: JsonSyntaxException) {
                Log.d("JsonSyntaxException", e.toString())
                null
            }

        }
    }
}
