package com.amazon.avod.content.qahook

import com.amazon.avod.content.smoothstream.manifest.QualityLevel
import com.amazon.avod.util.PlayerDLog

/**
 * Video Quality Logger is used to store the VideoQuality Data when the qaHook PLAYBACK_STREAM_PERIOD_VIEW_REPORT is listened and
 * captures the data when metrics reported.
 */
object PlaybackVideoQualityLogger {
    /**
     * Reading before the first onPlayback throws UninitializedPropertyAccessException. Each call
     * overwrites the previous value.
     */
    lateinit var mVideoQuality: String
        private set
    fun onPlayback(videoQuality: QualityLevel) {
        setVideoQualityLevel(videoQuality)
        PlayerDLog.logf("Video Quality data logged from qahook: %s", mVideoQuality)
    }

    private fun setVideoQualityLevel(videoQuality: QualityLevel) {
        mVideoQuality = videoQuality.toString()
    }
}
