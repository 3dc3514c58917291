package com.amazon.video.sdk.stream

/**
 * Represents an audio stream.
 *
 * The property provides access to the following:
 * * **language**: The language of the audio stream.
 * * **type**: The type of the audio stream.
 * * **isDefault**: Whether the stream is the default audio stream.
 * * **label**: The label of the audio stream.
 */
public sealed interface AudioStream : Stream<AudioVariant> {
    /**
     * The language of the audio stream.
     */
    public val language: String

    /**
     * The [AudioType] of the audio stream.
     */
    public val type: AudioType?

    /**
     * Matcher for this [AudioStream].
     */
    public val matcher: AudioStreamMatcher

    /**
     * Whether the stream is the default audio stream.
     */
    public val isDefault: Boolean

    /**
     * The label of the audio stream.
     */
    public val label: String?
}
