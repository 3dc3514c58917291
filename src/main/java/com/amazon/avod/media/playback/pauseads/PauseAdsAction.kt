/*
 * Holds one pause-ad action read from JSON by Gson, each property bound to its key through
 * @SerializedName, so the key "__type" fills type. The five properties through trackers must be
 * passed when it is built in Kotlin; the six strings after them default to null.
 */
package com.amazon.avod.media.playback.pauseads

import com.google.gson.annotations.SerializedName

data class PauseAdsAction(
    @SerializedName("__type")
    val type: String,
    @SerializedName("asin")
    val asin: String,
    @SerializedName("marketplaceId")
    val marketplaceId: String,
    @SerializedName("signed")
    val signed: String,
    @SerializedName("trackers")
    val trackers: PauseAdsTrackers,
    @SerializedName("sfxTemplateMajorVersion")
    val sfxTemplateMajorVersion: String? = null,
    @SerializedName("sfxTemplateMinorVersion")
    val sfxTemplateMinorVersion: String? = null,
    @SerializedName("emailSettingId")
    val emailSettingId: String? = null,
    @SerializedName("notificationSettingId")
    val notificationSettingId: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("cta")
    val cta: String? = null
)
