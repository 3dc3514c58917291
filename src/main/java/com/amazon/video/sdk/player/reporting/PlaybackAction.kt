/*
 * The two playback events that ReportingFeature.reportPlaybackEvent reports: open and exit.
 */
package com.amazon.video.sdk.player.reporting

enum class PlaybackAction {
    Open,
    Exit
}
