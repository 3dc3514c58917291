/*
 * The actions a user can take within the quick clips experience.
 */
package com.amazon.video.sdk.player.reporting.interaction

enum class QuickClipsActionOption {
    EnterExperience,
    ExitExperience,
    SwipeUp,
    SwipeDown
}
