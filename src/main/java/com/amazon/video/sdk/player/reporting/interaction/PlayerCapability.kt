/*
 * Lists player capabilities that can be reported, each with a stored string label. Most labels
 * match the constant name exactly; only XRay differs.
 */
package com.amazon.video.sdk.player.reporting.interaction

enum class PlayerCapability(private val value: String) {
    MultiTrackAudio("MultiTrackAudio"),
    TimedText("TimedText"),
    TrickPlay("TrickPlay"),
    /**
     * The stored label is hyphenated, so this is the one entry where name and value differ.
     */
    XRay("X-Ray"),
    InPlaybackOverlays("InPlaybackOverlays"),
    DialogBoost("DialogBoost"),
    NextUp("NextUp"),
    MultiTitleNextUp("MultiTitleNextUp"),
    InPlaybackCarousel("InPlaybackCarousel"),
    Timeshifting("Timeshifting"),
    AISR("AISR"),
    TimeHop("TimeHop"),
    Multiview("Multiview")
}
