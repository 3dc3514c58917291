/*
 * Holds three identifier strings for a pause ad, which Gson reads from matching JSON keys.
 */
package com.amazon.avod.media.playback.pauseads

import com.google.gson.annotations.SerializedName

data class PauseAdsIdentifiers(
    @SerializedName("adId")
    val adId: String,

    @SerializedName("bidId")
    val bidId: String,

    @SerializedName("impressionId")
    val impressionId: String
)
