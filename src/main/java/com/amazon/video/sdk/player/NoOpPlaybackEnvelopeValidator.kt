/*
 * Validator that runs no checks: validate returns the given envelope unchanged and never throws.
 */
package com.amazon.video.sdk.player

public class NoOpPlaybackEnvelopeValidator () : com.amazon.video.sdk.player.PlaybackEnvelopeValidator
{
    override fun validate(playbackEnvelope: PlaybackEnvelope): PlaybackEnvelope
    {
        return playbackEnvelope
    }
}
