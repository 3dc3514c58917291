package com.amazon.avod.media.ads.internal.pauseads.dataobjects.prs

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import java.util.NoSuchElementException

data class PauseBehavior(
    @SerializedName("adRequestUrl") val adRequestUrl: String = "",
    @SerializedName("adRequestPolicy") val adRequestPolicy: AdRequestPolicy = AdRequestPolicy(),
    @SerializedName("uxRequestUrl") val uxRequestUrl: String = ""
) {
    // Container for the pause behavior json under the "pauseBehavior" key
    private data class PauseBehaviorWrapper(@SerializedName("pauseBehavior") val pauseBehavior: PauseBehavior)

    companion object {
        /**
         * Takes a Base64 encoded JSON string as input and returns a PauseBehavior object.
         */
        fun fromEncodedJson(encodedJson: String): PauseBehavior {
            try {
                // Base64.DEFAULT tolerates line breaks in the input, and the decoded bytes are
                // read as UTF-8, Android's default charset.
                val decodedJson = String(Base64.decode(encodedJson, Base64.DEFAULT))
                return fromJson(decodedJson)
            } catch (e: IllegalArgumentException) {
                // Malformed Base64 throws IllegalArgumentException here. Every failure yields an
                // all-default PauseBehavior, with empty URLs and prefetch off.
                return PauseBehavior()
            } catch (e: NullPointerException) {
                return PauseBehavior()
            } catch (e: NoSuchElementException) {
                return PauseBehavior()
            } catch (e: java.lang.IllegalStateException) {
                return PauseBehavior()
            } catch (e: JsonSyntaxException) {
                return PauseBehavior()
            }
        }

        /**
         * Takes a JSON string as input and returns a PauseBehavior object.
         */
        fun fromJson(json: String?): PauseBehavior {
            try {
                // Gson returns null for null or empty input, and the !! turns that into an
                // exception so the catch supplies defaults. Because every field has a default,
                // keys missing from the JSON keep their Kotlin defaults.
                // The fields normally sit under the "pauseBehavior" key; a flat object is read as is.
                val wrapper = Gson().fromJson(json, PauseBehaviorWrapper::class.java)!!
                return (wrapper.pauseBehavior as PauseBehavior?) ?: Gson().fromJson(json, PauseBehavior::class.java)!!
            } catch (e: Exception) {
                return PauseBehavior()
            }
        }
    }

    /**
     * Returns a string of well-formatted JSON representing this PauseBehavior instance.
     */
    fun toJson(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }
}
