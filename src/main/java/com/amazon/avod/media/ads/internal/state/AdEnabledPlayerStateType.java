/*
 * Player state types of the ad-enabled state machine; each AdEnabledPlaybackState subclass passes
 * one to the base constructor, as AdPauseState does with PAUSE and PostPrimaryContentState with
 * POST_PRIMARY_STATE.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.playback.state.PlayerStateType;

/**
 * A list of player state types for ad-enabled players.
 */
public enum AdEnabledPlayerStateType implements PlayerStateType {
        ACTIVE,
        CHECK_PREROLL,
        PREPARING_AD,
        PREPARED_SEEKING,
        PLAYING_AD,
        PAUSE,
        AD_BREAK,
        AD_CLIP,
        WAITING_FOR_AD_PLAN,
        AD_PLAN_READY,
        MONITORING_FOR_AD_BREAK,
        POST_PRIMARY_STATE,
        CLIP_ERROR_STATE,
        TRANSITION_STATE,
        WAITING_FOR_PRIMARY_PLAYER,
}
