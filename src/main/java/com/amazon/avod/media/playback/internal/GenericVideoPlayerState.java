package com.amazon.avod.media.playback.internal;

/**
 * Generic video player states.
 */
public enum GenericVideoPlayerState {
    /**
     * Initial state when player is not prepared.
     */
    UNINITIALIZED(true, false),

    /**
     * State right after prepare call.
     */
    PREPARING(true, false),

    /**
     * Prepare succeeded; ready for play call.
     */
    PREPARED(false, false),

    /**
     * Player is playing.
     */
    PLAYING(false, false),

    /**
     * Player is paused.
     */
    PAUSED(false, false),

    /**
     * Playback has been paused to buffer.
     */
    BUFFERING(false, false),

    /**
     * Playback is seeking.
     */
    SEEKING(false, false),

    /**
     * Player met an error.
     */
    ERRORED(false, true),

    /**
     * Playback is completed.
     */
    COMPLETED(false, true),

    /**
     * Playback has been paused during buffering
     */
    PAUSED_DURING_BUFFERING(false, false),

    /**
     * Player is terminated. No transition leaves this state.
     */
    TERMINATED(false, true);

    private final boolean mIsPrePlayback;
    private final boolean mIsPostPlayback;

    /**
     * The first flag marks states before playback starts and the second marks end states. No state
     * sets both flags.
     */
    GenericVideoPlayerState(final boolean isPrePlayback, final boolean isPostPlayback) {
        mIsPrePlayback = isPrePlayback;
        mIsPostPlayback = isPostPlayback;
    }

    /**
     * Whether this state is in the playback state set.
     */
    public boolean isPlayback() {
        // States with neither flag count as playback: PREPARED, PLAYING, PAUSED, BUFFERING,
        // SEEKING and PAUSED_DURING_BUFFERING.
        return !mIsPrePlayback && !mIsPostPlayback;
    }

    public boolean isPrePlayback() {
        return mIsPrePlayback;
    }

    public boolean isPostPlayback() {
        return mIsPostPlayback;
    }

    /**
     * Checks whether this state can change to given state.
     */
    public boolean canTransitionTo(final GenericVideoPlayerState toState) {
        final boolean canTransition;
        // Only TERMINATED is checked. Any other state may move to any state, including back to
        // UNINITIALIZED or out of ERRORED or COMPLETED.
        canTransition = this != TERMINATED;
        return canTransition;
    }
}
