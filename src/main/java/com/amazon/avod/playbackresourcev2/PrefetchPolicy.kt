package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

/** Prefetch metadata that indicates at which priority the prefetchable contents in a title should be downloaded. */
data class PrefetchPolicy(@JsonProperty("priority") val priority: Int)
