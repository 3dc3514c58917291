/*
 * Holds the rules for fetching pause ads: whether to keep iterating, the minimum seconds between
 * fetches, and what to iterate on. It converts to and from pretty-printed JSON with Gson. A null
 * or unparsable JSON string falls back to a policy with every default. Equality uses all three
 * settings, with a null iterate-on treated as DELIVERY_OR_EXPIRY.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

import com.google.common.base.Objects
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class AdsFetchPolicy(@SerializedName("continueIteration") val continueIteration: Boolean = true,
    @SerializedName("minDurationBetweenFetchInSec") val minDurationBetweenFetchInSeconds: Long = 0) {

    /**
     * Private backing field that Gson reads and writes by its JSON name; JSON can set it to an
     * explicit null, so reads go through pauseAdsIterateOn.
     */
    @SerializedName("iterateOn")
    private var iterateOn: PauseAdsIterateOn? = PauseAdsIterateOn.DELIVERY_OR_EXPIRY

    /**
     * Passes through the property setter, so a null iterateOn is stored as DELIVERY_OR_EXPIRY.
     */
    constructor(continueIteration: Boolean,
                minDurationBetweenFetchInSeconds: Long,
                iterateOn: PauseAdsIterateOn?) : this(continueIteration, minDurationBetweenFetchInSeconds) {
        pauseAdsIterateOn = iterateOn ?: PauseAdsIterateOn.DELIVERY_OR_EXPIRY
    }

    fun toJson(): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        return gson.toJson(this)
    }

    /**
     * Never yields null: both the getter and the setter map null to DELIVERY_OR_EXPIRY.
     */
    var pauseAdsIterateOn: PauseAdsIterateOn?
        get() {
            return iterateOn ?: PauseAdsIterateOn.DELIVERY_OR_EXPIRY
        }
        set(value) {
            iterateOn = value ?: PauseAdsIterateOn.DELIVERY_OR_EXPIRY
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null) {
            return false
        }

        val policy = other as AdsFetchPolicy
        return Objects.equal(continueIteration, policy.continueIteration) &&
                Objects.equal(minDurationBetweenFetchInSeconds, policy.minDurationBetweenFetchInSeconds) &&
                Objects.equal(pauseAdsIterateOn, policy.pauseAdsIterateOn)
    }

    /**
     * Skips the iterate-on value; equal policies still hash alike because equals checks more
     * fields, not fewer.
     */
    override fun hashCode(): Int {
        return continueIteration.hashCode() * 31 + minDurationBetweenFetchInSeconds.hashCode()
    }

    companion object {
        /**
         * Gson returns null for null input, so the !! throws, and that error, like any parse
         * failure, is caught and the default policy returned.
         */
        fun fromJson(json: String?): AdsFetchPolicy {
            return try {
                Gson().fromJson(json, AdsFetchPolicy::class.java)!!
            } catch (e: Exception) {
                AdsFetchPolicy()
            }
        }
    }
}
