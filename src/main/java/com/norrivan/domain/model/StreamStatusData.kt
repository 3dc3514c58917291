/*
 * Holds an internal stream id with playback status and code strings.
 */
package com.norrivan.domain.model

data class StreamStatusData(
    val internalStreamId: String,
    val playbackStatus: String,
    val playbackStatusCode: String
)
