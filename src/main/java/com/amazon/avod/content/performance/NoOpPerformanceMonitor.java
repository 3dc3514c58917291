/*
 * Implements the performance monitor contract with methods that do nothing, so a playback session
 * can run without tracking performance or limiting quality. Begin, end and report updates keep no
 * state, so they may be called in any order or repeatedly.
 */
package com.amazon.avod.content.performance;

import com.amazon.avod.content.ContentSessionState;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.playback.PlaybackPerformanceReport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A no-op performance monitor.
 */
public class NoOpPerformanceMonitor implements PerformanceMonitor {
    /**
     * {@inheritDoc}
     */
    @Override
    public void begin(@Nonnull final ContentAccessor contentAccessor,
            @Nonnull final ContentSessionState contentSessionState,
            @Nonnull final StreamIndex streamIndex) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void end() {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlaybackPerformanceReport(@Nullable final PlaybackPerformanceReport performanceReport) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public QualityLevel getSustainableQualityLevel() {
        // No reports are evaluated, so there is never a sustainable quality level to return, and
        // callers get null whether or not begin was called.
        return null;
    }
}
