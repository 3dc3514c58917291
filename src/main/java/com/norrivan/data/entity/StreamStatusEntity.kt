package com.norrivan.data.entity

/**
 * Body of POST device/playback_stream_status: how the stream with this id is playing.
 */
data class StreamStatusEntity(
    val internalStreamId: String,
    val playbackStatus: String,
    val playbackStatusCode: String
)
