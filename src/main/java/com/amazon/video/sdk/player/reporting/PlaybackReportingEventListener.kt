package com.amazon.video.sdk.player.reporting

/**
 * Tracks which playback open and exit events have been reported and whether the
 * watch session id should be reused.
 */
interface PlaybackReportingEventListener {
    /**
     * Each on...Reported call has a matching is...Reported query for the same open or exit event.
     */
    fun onPlaybackOpenReported()
    fun isPlaybackOpenReported(): Boolean
    fun onPlaybackExitReported()
    fun isPlaybackExitReported(): Boolean
    fun resetPlaybackReporting()
    fun shouldReuseWatchSessionId(): Boolean
    fun reuseWatchSessionId()
}
