/*
 * Holds the Jackson-bound "result" of a TimedTextUrls payload, keeping subtitle options and
 * forced-narrative options in two separate lists, both declared non-nullable.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList

data class TimedTextUrlsResult(
    @JsonProperty("subtitleUrls")
    val subtitleUrls: ImmutableList<SubtitleUrlLanguageOptionV2>,

    @JsonProperty("forcedNarrativeUrls")
    val forcedNarrativeUrls: ImmutableList<SubtitleUrlLanguageOptionV2>)
