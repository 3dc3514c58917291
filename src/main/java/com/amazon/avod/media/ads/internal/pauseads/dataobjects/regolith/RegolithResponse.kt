/*
 * Holds a Regolith pause-ads response parsed by Gson, with defaults for absent fields, plus
 * transient client-side state: a failure type and the creation time in epoch seconds. fromJson
 * never throws and falls back to an empty instance, and toJson writes pretty-printed JSON without
 * the transient fields.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

import com.amazon.avod.media.playback.pauseads.PauseAdsFailureType
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

/**
 * Contains data retrieved from PRS [PauseBehavior.adRequestUrl].
 */
data class RegolithResponse(
    @SerializedName("requestToken") val requestToken: String = String(),
    @SerializedName("pauseAds") val pauseAds: List<PauseAds.PauseAdsTemplate> = emptyList(),
    @SerializedName("adsDeliveryRules") val adsDeliveryRules: AdsDeliveryRules = AdsDeliveryRules(),
) {
    @Transient
    var callFailure: PauseAdsFailureType? = null

    /** This is the current time when this object is created. */
    @Transient
    val fetchTimeInEpochTimeSeconds: Long = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

    fun toJson(): String {
        val gsonBuilder = GsonBuilder().setPrettyPrinting().create()
        return gsonBuilder.toJson(this)
    }

    companion object {
        fun fromJson(json: String?): RegolithResponse {
            return try {
                // Gson returns null for null or empty input, so the default instance covers that
                // case too.
                Gson().fromJson(json, RegolithResponse::class.java) ?: RegolithResponse()
            } catch (e: Exception) {
                RegolithResponse()
            }
        }
    }
}
