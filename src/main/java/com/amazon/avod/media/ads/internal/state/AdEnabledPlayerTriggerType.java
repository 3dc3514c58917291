package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * A list of player trigger types for ad-enabled players.
 */
public enum AdEnabledPlayerTriggerType implements PlayerTriggerType {
    /**
     * Indicates that audio/video urls are all prepared and playback can begin
     */
    WAIT_FOR_PREPARE,

    /**
     * Indicates that the primary player has prepared to play.
     */
    PRIMARY_CONTENT_PREPARED,

    /**
     * Indicates that an ad is prepared to play.
     */
    AD_PREPARED,

    /**
     * Indicates we've reached the start of an ad break.
     */
    BEGIN_AD_BREAK,

    PLAY_PRE_ROLLS,
    /**
     * AdEnabledPlayerTriggers has a shared instance for PLAY_AD.
     */
    PLAY_AD,
    NO_MORE_ADS,
    /**
     * Exposed in AdEnabledPlayerTriggers as NO_MORE_ADS_SKIP_BLACK_FRAME.
     */
    NO_MORE_ADS_SKIP_TRANSITION,
    SKIP_CURRENT_AD_CLIP,

    /**
     * Both plan outcomes have shared instances in AdEnabledPlayerTriggers.
     */
    AD_PLAN_READY,
    AD_PLAN_ERROR,

    /**
     * Indicates the player should start playback and scan for new AdBreaks.
     */
    MONITOR_PRIMARY_CONTENT,

    /**
     * Indicates there was an error with an ad clip, and skipping or cleanup is needed
     */
    AD_CLIP_ERROR,

    /**
     * Indicates that a clip in a server inserted stream is being prepared
     */
    NEXT_AD_CLIP_SERVER_INSERTED;
}
