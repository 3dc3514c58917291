package com.amazon.video.sdk.stream

/**
 * Configuration for [StreamFeature], which allows for the configuration of upfront stream selection preferences.
 *
 * @property preferredAudioStreams The preferred audio streams used to select the active audio stream.
 * @property preferredTimedTextStreams The preferred timed text streams used to select the subtitle stream.
 */
data class StreamFeatureConfig(
    val preferredAudioStreams: List<AudioStreamMatcher>? = null,
    val preferredTimedTextStreams: List<TimedTextStreamMatcher>? = null,
)
