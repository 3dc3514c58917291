/*
 * Bundles a display policy and a fetch policy that Gson reads from JSON, with defaults filling in
 * for anything absent or unparsable. fromJson and toJson convert in each direction, and equals and
 * hashCode compare the two nested policies by value.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

import com.google.common.base.Objects
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * AdsDeliveryRules represents rules for Ads Fetching & Display.
 */
data class AdsDeliveryRules(
    @SerializedName("adsDisplayPolicy") val adsDisplayPolicy: AdsDisplayPolicy = AdsDisplayPolicy(),
    @SerializedName("adsFetchPolicy") val adsFetchPolicy: AdsFetchPolicy = AdsFetchPolicy()
) {
    companion object {
        fun fromJson(json: String?): AdsDeliveryRules {
            try {
                // Gson returns null for null or empty input and throws on malformed JSON; the !!
                // and the catch both fall back to rules with all defaults.
                return Gson().fromJson(json, AdsDeliveryRules::class.java)!!
            } catch (e: Exception) {
                return AdsDeliveryRules()
            }
        }
    }

    /**
     * Returns a string of well-formatted JSON representing this AdsDeliveryRules instance.
     */
    fun toJson(): String {
        return GsonBuilder().setPrettyPrinting().create().toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        val rules = other as AdsDeliveryRules
        return Objects.equal(adsDisplayPolicy, rules.adsDisplayPolicy) &&
            Objects.equal(adsFetchPolicy, rules.adsFetchPolicy)
    }

    override fun hashCode(): Int {
        // Combines the two nested hashes with multiplier 31, so it agrees with the fields that
        // equals compares.
        return adsDisplayPolicy.hashCode() * 31 + adsFetchPolicy.hashCode()
    }
}
