package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * PlaybackPerformanceEvent is used to signal available performance data to the client.
 */
public class PlaybackPerformanceEvent extends PlaybackEvent {
    private final PlaybackPerformanceReport mPerformanceReport;

    /**
     * Create a new PlaybackPerformanceEvent to carry new updated PlaybackPerformanceReport.
     *
     * @param timestamp The time when the event was created.
     * @param newReport New Performance report.
     */
    public PlaybackPerformanceEvent(
            @Nonnull final TimeSpan timestamp,
            @Nullable final PlaybackPerformanceReport newReport) {
        // The parameter is named timestamp but is passed as the creation time, like the other
        // events.
        super(timestamp);
        // Null is accepted here, so listeners must handle an event that carries no report.
        mPerformanceReport = newReport;
    }

    /**
     * Return the Performance report.
     * @return Performance Report
     */
    public @Nullable
    PlaybackPerformanceReport getPlaybackPerformanceReport() {
        return mPerformanceReport;
    }
}
