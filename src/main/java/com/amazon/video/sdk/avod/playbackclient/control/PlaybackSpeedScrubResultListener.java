/*
 * Failure callbacks for a speed scrub and for committing its position, each carrying one of two
 * reasons; PlaybackSpeedScrubResultListenerProxy relays them to many listeners.
 */
package com.amazon.video.sdk.avod.playbackclient.control;

import javax.annotation.Nonnull;

/**
 * Told when a speed scrub, or the commit of its position, could not be done.
 */
public interface PlaybackSpeedScrubResultListener {
    /**
     * Why a scrub or commit failed.
     */
    enum FailureReason {
        /** The player was not in a state that allows it. */
        INVALID_STATE,
        /** The position asked for is outside the playable range. */
        OUT_OF_RANGE
    }

    void onScrubFailed(@Nonnull FailureReason reason);

    void onCommitFailed(@Nonnull FailureReason reason);
}
