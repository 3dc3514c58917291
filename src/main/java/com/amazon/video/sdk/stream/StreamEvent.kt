/*
 * Defines the three stream events that listeners receive, each tagged with the StreamType it
 * concerns. A group change may carry null streams.
 */
package com.amazon.video.sdk.stream

/**
 * Represents one of the stream events
 */
sealed class StreamEvent {
    data class StreamGroupChange(val type: StreamType, val streams: List<Stream<Variant>>?) : StreamEvent()
    data class ActiveStreamChange(val type: StreamType, val activeStream: Stream<Variant>) : StreamEvent()
    data class ActiveVariantChange(val type: StreamType, val variant: Variant) : StreamEvent()
}
