package com.amazon.avod.playbackresourcev2.vod

import com.amazon.avod.playbackresourcev2.PlaybackSettings
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The playback urls of a VOD title and the playback settings that go with them.
 */
data class VodPlaybackUrlsResult(
    @JsonProperty("playbackUrls")
    val playbackUrls: PlaybackUrls,

    @JsonProperty("playbackSettings")
    val playbackSettings: PlaybackSettings?)
