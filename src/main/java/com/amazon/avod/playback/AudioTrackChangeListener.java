package com.amazon.avod.playback;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * An interface for reacting to various audio track selection stages
 */
public interface AudioTrackChangeListener {

    /**
     * Outcome passed to onAudioTrackChangeCompleted; there is no separate state for a cancelled
     * change, only success or failure.
     */
    enum Status {
        SUCCESS,
        FAILURE,
    }

    /**
     * Called when audio track changing starts.
     *
     * @param fromTrackIdOrName name or id of track the player is switching from.
     * @param toTrackIdOrName name or id of track the player is switching to.
     */
    void onAudioTrackChangeStarted(@Nonnull Optional<String> fromTrackIdOrName,
                                   @Nonnull Optional<String> toTrackIdOrName);

    /**
     * Called when audio track changing completed.
     *
     * @param status result of the audio track change.
     */
    void onAudioTrackChangeCompleted(@Nonnull Status status);
}
