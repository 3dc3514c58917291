package com.amazon.avod.content.performance;

import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.playback.PlaybackPerformanceReport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Performance monitor, which exposes a method to know the latest quality level that device was able to sustain.
 */
public interface PerformanceMonitor {
    /**
     * Begin performance monitoring.
     */
    void begin(@Nonnull final ContentAccessor contentAccessor,
            @Nonnull final ContentSessionState contentSessionState,
            @Nonnull final StreamIndex streamIndex);

    /**
     * End performance monitoring.
     */
    void end();

    /**
     * Feed an instance our updated PlaybackPerformanceReport.
     *
     * @param report A snapshot of device's performance within specified interval.
     */
    void setPlaybackPerformanceReport(@Nullable final PlaybackPerformanceReport report);

    /**
     * Returns the quality level that device is able to sustain.
     *
     * @return Sustainable quality level where the performance degradation level is taken into account.
     */
    @Nullable
    QualityLevel getSustainableQualityLevel();
}
