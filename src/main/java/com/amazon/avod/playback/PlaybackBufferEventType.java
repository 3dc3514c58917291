/*
 * Lists causes of playback rebuffering, each flagged as expected or not. The first six constants
 * pass true and are expected; all others use the no-argument constructor and are unexpected. Both
 * constructors enforce a length limit on the constant's name.
 */
package com.amazon.avod.playback;

import com.google.common.base.Preconditions;

import java.util.Locale;

/**
 * Possible types of player rebufferings.
 */
public enum PlaybackBufferEventType {
    INITIAL_LOADING(true),
    SEEK(true),
    LIVE_KEY_ROTATION(true),
    AUDIO_TRACK_CHANGE(true),
    AUDIO_FORMAT_CHANGE(true),
    AUDIO_TRACK_AND_AUDIO_FORMAT_CHANGE(true),
    UNEXPECTED,
    LIVE_ORIGIN_FAILOVER,
    AUDIOTRACK_DOLBY_OR_TUNNELED_INITIALIZE_FAILED_RESTART_PLAYER,
    VIDEO_SURFACE_DESTROYED_MIDSTREAM,
    AUDIO_ADAPTATION_RESTART_BUFFER,
    AUDIO_ADAPTATION_RESTART_SEEK,
    RENDERER_DECODER_STALLED,
    PLAYER_CORRUPT_FRAGMENT,
    AUDIOTRACK_DIED_RESTART_PLAYER,
    MANIFEST_DOWNLOAD_FAILED,
    SFR_FALLBACK,
    HFR_DYNAMIC_CAPPING,
    AUTO_EVAL_CANARY_FAILED,
    AUTO_EVAL_POOR_PLAYER_PERFORMANCE,
    PLAYER_STACK_FAILOVER,
    PLAYER_UHD_DOWNGRADE,
    PLAYER_SESSION_HANDOFF_MISMATCHING,
    MANIFEST_STALE,
    EDGE_DELIVERY_TOKEN_EXCHANGE_REFRESH_TOKEN_EXPIRED;

    /**
     * Each constructor checks its own constant's name against this limit, so adding a longer name
     * makes the enum fail during class initialization.
     */
    private static final int MAX_STALL_CAUSE_LENGTH = 64;
    /** Whether the buffering event is expected. */
    final boolean mExpected;

    /**
     * Used by constants declared without an argument, marking them unexpected.
     */
    PlaybackBufferEventType() {
        mExpected = false;
        Preconditions.checkState(name().length() <= MAX_STALL_CAUSE_LENGTH, String.format(Locale.US, "PlaybackBufferEventType name exceeds %d", MAX_STALL_CAUSE_LENGTH));
    }

    PlaybackBufferEventType(final boolean expected) {
        mExpected = expected;
        Preconditions.checkState(name().length() <= MAX_STALL_CAUSE_LENGTH, String.format(Locale.US, "PlaybackBufferEventType name exceeds %d", MAX_STALL_CAUSE_LENGTH));
    }

    public boolean isExpected() {
        return mExpected;
    }
}
