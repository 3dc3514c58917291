/*
 * Gson-mapped flag read from JSON key canPrefetch, defaulting to false.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.prs

import com.google.gson.annotations.SerializedName

data class AdRequestPolicy(
    @SerializedName("canPrefetch") val canPrefetch: Boolean = false
)
