package com.amazon.avod.media.ads.internal.pauseads.manager

/** Reason for hiding pause ads */
public enum class PauseAdsHideReason {
    /**
     * One system-originated reason, followed by three client-originated ones.
     */
    SYSTEM_SCREENSAVER,
    CLIENT_UI_CONFLICT,
    CLIENT_PLAY,
    CLIENT_CLOSE
}
