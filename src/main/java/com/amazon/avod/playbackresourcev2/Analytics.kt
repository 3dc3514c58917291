package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableMap

/**
 * Holds the local and cascading analytics information of an X-Ray element.
 */
data class Analytics(
        @JsonProperty("local") val local: ImmutableMap<String, String>?,
        @JsonProperty("cascade") val cascade: ImmutableMap<String, String>?
) {
    /**
     * A null source gives an Analytics with both maps null, rather than a null Analytics.
     */
    constructor(analytics: com.amazon.atv.discovery.Analytics?) : this(
        analytics?.local?.orNull(),
        analytics?.cascade?.orNull()
    )
}
