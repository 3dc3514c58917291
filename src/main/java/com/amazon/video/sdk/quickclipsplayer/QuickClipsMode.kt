package com.amazon.video.sdk.quickclipsplayer

/**
 * Player modes for Quick Clips.
 */
enum class QuickClipsMode {
    /**
     * Headless mode.
     */
    HEADLESS,
    /**
     * Shorts mode; set via initialMode or updateQuickClipsMode, since HEADLESS is default.
     */
    SHORTS
}
