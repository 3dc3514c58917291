package com.amazon.video.sdk.uiplayerv2

/**
 * Represents a way to list possible player chromes.
 */
enum class ChromeExperience {
    /**
     * Use this if invoking the Player with either PlayerComposable() or PlayerView()
     * and want the default audio and video only interactions.
     */
    STANDARD,

    /**
     * Never use this.
     */
    NONE,

    /**
     * Use this if invoking the Player with either PlayerComposable() or PlayerView()
     * and want the mini player experience with play-pause, mute and fullscreen buttons only.
     */
    MINI,

    /**
     * Use this if invoking the Player with PlayerComposable() and want the concurrent media
     * experience with audio and video and window exit buttons only.
     */
    MULTI_WINDOW,

    /**
     * Use this if invoking the Player with PlayerComposable() and want the multiview experience.
     */
    MULTIVIEW,

    /**
     * Use this if invoking the Player with PlayerComposable() and want auxiliary content chrome.
     */
    AUX_CONTENT,

    /**
     * Use this if invoking the Player with PlayerComposable() and want the chrome but none of the video player.
     */
    NO_PLAYER,
}
