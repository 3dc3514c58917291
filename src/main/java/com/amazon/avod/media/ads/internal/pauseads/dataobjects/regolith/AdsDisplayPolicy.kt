/*
 * Holds display rules for ad slots, mapped from JSON keys timeToLiveInSec, validImpressionAfterSec
 * and overlayedOn onto differently named fields. fromJson falls back to all defaults on any
 * failure, toJson pretty-prints under those JSON keys, and equals and hashCode compare the three
 * fields by value.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

import com.google.common.base.Objects
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * Describe the rules for displaying AdSlots.
 */
data class AdsDisplayPolicy(
    @SerializedName("timeToLiveInSec")
    val timeToLiveInSeconds: Long = Int.MAX_VALUE.toLong(),
    @SerializedName("validImpressionAfterSec")
    val validImpressionAfterSeconds: Long = 0L,
    @SerializedName("overlayedOn")
    val supportedContentType: ContentType = ContentType.MAIN
) {

    companion object {
        fun fromJson(json: String?): AdsDisplayPolicy {
            try {
                // Gson returns null for null or empty input and throws on malformed JSON; both
                // cases end at the default return below.
                return Gson().fromJson(json, AdsDisplayPolicy::class.java)!!
            } catch (e: Exception) {
                // No-Op; Default values should be accepted
            }
            // The defaults are a time to live of Int.MAX_VALUE seconds, zero for
            // validImpressionAfterSeconds, and ContentType.MAIN.
            return AdsDisplayPolicy()
        }
    }

    /**
     * Returns a string of well-formatted JSON representing this AdsDisplayPolicy instance.
     */
    fun toJson(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        val policy = other as AdsDisplayPolicy
        return Objects.equal(timeToLiveInSeconds, policy.timeToLiveInSeconds) &&
            Objects.equal(validImpressionAfterSeconds, policy.validImpressionAfterSeconds) &&
            Objects.equal(supportedContentType, policy.supportedContentType)
    }

    override fun hashCode(): Int {
        // Folds the three field hashes with multiplier 31, matching the fields that equals
        // compares.
        return (timeToLiveInSeconds.hashCode() * 31 + validImpressionAfterSeconds.hashCode()) * 31 +
            supportedContentType.hashCode()
    }
}
