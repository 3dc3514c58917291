/*
 * Forwards each player log line and its level to the shared PlaybackInsightsEventReporter instance
 * to be queued. It answers both config queries from that same instance's flags, so the listener
 * holds no state of its own.
 */
package com.amazon.video.sdk.player.reporting

import com.amazon.avod.insights.PlayerDLogInsightsListener
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsEventReporter

class PlaybackInsightsEventReporterListener: PlayerDLogInsightsListener {

    override fun onLogLine(logline: String, level: String) {
        PlaybackInsightsEventReporter.getInstance().queueDLogEvent(logline, level)
    }

    override fun getInsightsConfig(): Boolean {
        return PlaybackInsightsEventReporter.getInstance().isInsightsLogging
    }

    override fun getAndroidLogConfig(): Boolean {
        return PlaybackInsightsEventReporter.getInstance().isAndroidLogEnabled
    }
}
