/*
 * Constants-only holder that pairs the subtitle event data with three markers: two bracket a
 * subtitle download task and one signals that the data is loaded.
 */
package com.amazon.avod.perf;

/**
 * Markers and event data of the subtitle performance metrics.
 */
public final class PlaybackSubtitleMetrics {
    /**
     * One shared event-data instance, built from the PLAYBACK_SUBTITLES group and its schema, for
     * every subtitle metric.
     */
    public static final MinervaEventData PLAYBACK_SUBTITLES_EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES,
            MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID);

    public static final Marker BEGIN_SUBTITLE_DOWNLOAD_TASK = new Marker("BEGIN_SUBTITLE_DOWNLOAD_TASK");
    public static final Marker END_SUBTITLE_DOWNLOAD_TASK = new Marker("END_SUBTITLE_DOWNLOAD_TASK");
    public static final Marker SUBTITLE_DATA_LOADED = new Marker("SUBTITLE_DATA_LOADED");

    private PlaybackSubtitleMetrics() {
    }
}
