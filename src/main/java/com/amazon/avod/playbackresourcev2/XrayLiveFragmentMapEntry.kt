/*
 * Single JSON entry holding an optional map of document URLs keyed by string.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableMap

data class XrayLiveFragmentMapEntry(
    @JsonProperty("documentUrlMap") val documentUrlMap: ImmutableMap<String, String>?
)
