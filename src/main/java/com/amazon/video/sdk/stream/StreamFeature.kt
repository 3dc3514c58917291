package com.amazon.video.sdk.stream

import com.amazon.video.sdk.player.PlayerFeature

/**
 * Each subscription pairs an event class with a listener typed to that class, so a listener only
 * receives events of its class. The selection methods take streams and variants of the matching
 * kind. The preference properties use the same matcher types that StreamFeatureConfig supplies
 * upfront, and they hold non-null lists.
 */
interface StreamFeature : PlayerFeature {
    /**
     * Video Stream Group
     */
    val videoStreams: VideoStreamGroup?

    /**
     * Audio Stream Group
     */
    val audioStreams: AudioStreamGroup?

    /**
     * Timed Text Stream Group
     */
    val timedTextStreams: TimedTextStreamGroup?

    /**
     * Control caption/subtitle visibility
     */
    var timedTextEnabled: Boolean

    /**
     * Sets the rendering properties for fonts in Captions
     * @param timedTextConfig holds the configuration data
     */
    fun setTimedTextConfig(timedTextConfig: TimedTextConfig)

    /**
     * Audio preferences for automatic selection of audio streams
     */
    var audioStreamPreferences: List<AudioStreamMatcher>
    /**
     * Timed Text preferences for selection of timed text streams
     */
    var timedTextStreamPreferences: List<TimedTextStreamMatcher>

    /**
     * Sets the stream to be currently active (which is looked at by the core playback engine
     * to decide parameters in real-time media rendering)
     */
    fun selectActiveAudioStream(stream: AudioStream)

    /**
     * Sets the video variant to be currently active (which is to be looked at by the core playback
     * engine to decide parameters in real-time media rendering)
     */
    fun selectVideoResolution(videoVariant: VideoVariant)

    /**
     * Sets the max allowed video variant/resolution for the current active video stream
     * being rendered by the core playback engine
     */
    fun setMaxVideoResolution(maxVideoVariant: VideoVariant)

    /**
     * Sets the audio variant to be currently active (which is to be looked at by the core playback
     * engine to decide parameters in real-time media rendering)
     */
    fun selectActiveAudioVariant(variant: AudioVariant)

    /**
     * Sets the stream to be currently active (which is looked at by the core playback engine
     * to decide parameters in real-time media rendering)
     */
    fun selectActiveTimedTextStream(stream: TimedTextStream)

    /**
     * Subscribe to a stream event
     */
    fun <E: StreamEvent> on(event: Class<E>, callback: EventListener<E>)

    /**
     * Subscribe to a stream event for a single invocation
     */
    fun <E: StreamEvent> once(event: Class<E>, callback: EventListener<E>)

    /**
     * Unsubscribe from a stream event
     */
    fun <E: StreamEvent> off(event: Class<E>, callback: EventListener<E>)
}
