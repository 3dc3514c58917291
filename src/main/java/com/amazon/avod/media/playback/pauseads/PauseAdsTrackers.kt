/*
 * Holds three tracker strings that Gson reads from the displayed, error and invoked JSON keys.
 */
package com.amazon.avod.media.playback.pauseads

import com.google.gson.annotations.SerializedName

data class PauseAdsTrackers(
    @SerializedName("displayed")
    val displayed: String,

    @SerializedName("error")
    val error: String,

    @SerializedName("invoked")
    val invoked: String,
)
