/*
 * Declares the diagnostic source that the overlay views read. It is initialized with a session's
 * event dispatcher, notifies registered listeners, and exposes its collected points as TreeSets
 * ordered by time stamp, along with counters and renderer details. Call initialize before reading
 * and shutdown when the session ends.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.upscaler.UpscalerDiagnostics;

import java.util.TreeSet;

import javax.annotation.Nullable;

/**
 * Collects diagnostic data during playback (fragment bitrates, download rates, errors, buffering, CDN switches,
 * renderer statistics) for the diagnostics overlay, and notifies its {@link DiagnosticUpdateListener}s of new data.
 */
public interface DiagnosticDataCollector {

    /**
     * Starts collecting from the content events of the given dispatcher for the given content session.
     */
    void initialize(EventDispatcher eventDispatcher, ContentSessionContext sessionContext);

    /**
     * Stops collecting and drops the listeners.
     */
    void shutdown();

    /**
     * A listener receives this collector itself in diagnosticDataUpdated and reads the getters
     * from it.
     */
    void registerDiagnosticUpdateListener(DiagnosticUpdateListener listener);

    void unregisterDiagnosticUpdateListener(DiagnosticUpdateListener listener);

    /**
     * In nanoseconds; DiagnosticInternalStateView divides by 1_000_000 to show milliseconds.
     */
    long getPlayHeadInNanos();

    /**
     * The sets are ordered by DataPoint.compareTo, so last() is the newest point, which
     * DiagnosticToastView relies on.
     */
    TreeSet<DiagnosticDataPoint> getDiagnosticDataPoints();

    TreeSet<ErrorDataPoint> getErrorDataPoints();

    TreeSet<BufferingDataPoint> getBufferingDataPoints();

    TreeSet<CdnSwitchedDataPoint> getCdnSwitchedDataPoints();

    /**
     * Unlike most point sets, this one may be null, so callers must check before iterating.
     */
    @Nullable
    TreeSet<ManifestRefreshDataPoint> getManifestRefreshDataPoints();

    TreeSet<QualityScoreDataPoint> getQualityScoreDataPoints();

    /**
     * Also nullable, like the manifest refresh points.
     */
    @Nullable
    TreeSet<AggregatedDataPoint> getAggregatedDataPoints();

    ContentSessionContext getContext();

    @Nullable
    String getRendererDiagnosticInfo();

    double getRendererFPS();

    double getFramesPerSecond();

    double getMaxQualityScore();

    int getVideoQualityCount();

    int getAudioQualityCount();

    int getBufferingCount();

    VideoFragmentQualityCounter getVideoFragmentQualityCounter();

    int getTotalRendererDroppedCount();

    int getTotalDecoderDroppedCount();

    @Nullable
    String getDrmScheme();

    @Nullable
    String getRendererScheme();

    String getPeriodId();

    int getLastVideoBitrate();

    int getLastAudioBitrate();

    LiveLookbackMetadata getLiveLookbackMetadata();

    @Nullable
    UpscalerDiagnostics getUpscalerDiagnostics();

    PlaybackEvent getQueuedPlaybackEvent();
}
