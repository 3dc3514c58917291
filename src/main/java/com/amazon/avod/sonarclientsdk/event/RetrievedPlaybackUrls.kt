package com.amazon.avod.sonarclientsdk.event

/**
 * A map of named [RetrievedPlaybackUrlSet]s and a default to start playback with.
 */
data class RetrievedPlaybackUrls(
    val defaultUrlSetId: String,
    val urlSets: Map<String, RetrievedPlaybackUrlSet>
)
