/*
 * The kinds of continuous play that a ContinuousPlayNavigation can report.
 */
package com.amazon.video.sdk.player.reporting.interaction

enum class ContinuousPlayType {
    SingleTitleNextUp,
    MultiTitleNextUp,
    InPlaybackDiscovery,
    LinearEPG
}
