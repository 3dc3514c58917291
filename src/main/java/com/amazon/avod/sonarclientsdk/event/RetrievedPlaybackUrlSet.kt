package com.amazon.avod.sonarclientsdk.event

/**
 * A set of urls to do playback with.
 */
data class RetrievedPlaybackUrlSet(
    val urlSetId: String,
    val origin: String,
    val manifestUrl: String,
    val cdnName: String,
    val cdnFailoverUrlSetId: String
)
