package com.amazon.avod.playback.sye.statistics;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.sye.Avqm;
import com.amazon.sye.Metrics;

import javax.annotation.Nullable;

/**
 * Interface must be implemented by classes who wish to receive playback metrics
 */
public interface MetricsListener {

    /**
     * Callback for receiving currently retrieved playback metrics. This method is called periodically at the configured
     * statistics notification interval, and whenever the video stream or the point of presence changes.
     *
     * @param syeMetrics The playback statistics retrieved from SYE
     * @param videoBitrate The bitrate of the current video stream
     * @param timeSinceLastReportingMs The time difference between this reporting and the previous one.
     * @param currentVideoResolution The current video resolution. Will be null if no video stream has been reported yet.
     * @param maxVideoBitrate The maximum permitted video bitrate. Will be null if no maximum is set.
     * @param maxVideoResolution The maximum permitted video resolution. Will be null if no maximum height is set.
     * @param avqm Avqm value retrieved from player
     * @param pointOfPresence Point of presence {@link com.amazon.sye.FrontendInfo#getPop()}
     */
    void onMetricsAvailable(Metrics syeMetrics, int videoBitrate, int timeSinceLastReportingMs, @Nullable VideoResolution currentVideoResolution,
                            @Nullable Integer maxVideoBitrate, @Nullable VideoResolution maxVideoResolution, @Nullable final Avqm avqm,
                            @Nullable String pointOfPresence);

}
