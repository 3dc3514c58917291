/*
 * Named playback experiences. fromString returns the constant whose name matches exactly, case
 * included, so "Autoplay" gives Autoplay while "autoplay" gives null.
 */
package com.amazon.video.sdk.player

public enum class PlaybackExperience {
    RapidRecap,
    Autoplay,
    DisableHDR,
    Multiview,
    QuickClip;

    companion object {
        public fun fromString(playbackExperienceString: String): PlaybackExperience? {
            for (playbackExperience in values()) {
                if (playbackExperience.name == playbackExperienceString) {
                    return playbackExperience
                }
            }
            return null
        }
    }
}
