/*
 * Groups pause-ad actions, their identifiers and string-keyed product metadata, read by Gson from
 * JSON keys of the same names.
 */
package com.amazon.avod.media.playback.pauseads

import com.google.gson.annotations.SerializedName

data class PauseAdsActionable(
    @SerializedName("actions")
    val actions: List<PauseAdsAction>,
    @SerializedName("identifiers")
    val identifiers: PauseAdsIdentifiers,
    @SerializedName("productMetadata")
    val productMetadata: Map<String, ProductMetadata>
)
