package com.amazon.video.sdk.player

/**
 * Callers should pass the returned envelope downstream, because an implementation may return a
 * different one than it was given.
 */
public interface PlaybackEnvelopeValidator {
    /**
     * The exception indicating a failure during the validation of a playback-envelope.
     */
    public class PlaybackEnvelopeValidationException(val errorMessage: String) : Exception()

    /**
     * Validate a [PlaybackEnvelope] according to the logic implemented in the implementing class.
     * @param playbackEnvelope The [playbackEnvelope] to validate.
     * @return the [playbackEnvelope] to be provided to downstream.
     */
    @Throws(PlaybackEnvelopeValidationException::class)
    public fun validate(playbackEnvelope: PlaybackEnvelope):PlaybackEnvelope
}
