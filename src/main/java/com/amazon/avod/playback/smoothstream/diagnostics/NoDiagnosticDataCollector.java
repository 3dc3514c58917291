/*
 * A collector that records nothing. Lifecycle and listener calls are ignored, so a registered
 * listener is never told of updates. Each query returns a fixed value: zero for numbers, a new
 * empty TreeSet for diagnostic, error, buffering and quality score points, and null for the other
 * sets, the context, the counter and every string or metadata object. Callers must check for null
 * on those getters, including getCdnSwitchedDataPoints, getContext and
 * getVideoFragmentQualityCounter, which carry no @Nullable mark here.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.upscaler.UpscalerDiagnostics;
import com.google.common.collect.Sets;

import java.util.TreeSet;

import javax.annotation.Nullable;

/**
 * Diagnostic Data Collector when no Data Collector is present
 */
class NoDiagnosticDataCollector implements DiagnosticDataCollector {

    @Override
    public void initialize(EventDispatcher eventDispatcher, ContentSessionContext sessionContext) {
        // no-op
    }

    @Override
    public void shutdown() {
        // no-op
    }

    /**
     * The listener is not stored, so diagnosticDataUpdated is never called through this collector.
     */
    @Override
    public void registerDiagnosticUpdateListener(DiagnosticUpdateListener listener) {
        // no-op
    }

    @Override
    public void unregisterDiagnosticUpdateListener(DiagnosticUpdateListener listener) {
        // no-op
    }

    /**
     * The playhead always reads as zero nanoseconds.
     */
    @Override
    public long getPlayHeadInNanos() {
        return 0;
    }

    @Override
    public TreeSet<DiagnosticDataPoint> getDiagnosticDataPoints() {
        // A new empty set on each call, so callers can iterate it without a null check, but code
        // that reads its last element must check for emptiness first.
        return Sets.newTreeSet();
    }

    @Override
    public TreeSet<ErrorDataPoint> getErrorDataPoints() {
        return Sets.newTreeSet();
    }

    @Override
    public TreeSet<BufferingDataPoint> getBufferingDataPoints() {
        return Sets.newTreeSet();
    }

    @Override
    public TreeSet<CdnSwitchedDataPoint> getCdnSwitchedDataPoints() {
        // Null rather than an empty set, unlike the getters above.
        return null;
    }

    @Override
    @Nullable
    public TreeSet<ManifestRefreshDataPoint> getManifestRefreshDataPoints() {
        return null;
    }

    @Override
    public TreeSet<QualityScoreDataPoint> getQualityScoreDataPoints() {
        return Sets.newTreeSet();
    }

    @Override
    @Nullable
    public TreeSet<AggregatedDataPoint> getAggregatedDataPoints() {
        return null;
    }

    @Override
    public ContentSessionContext getContext() {
        // There is no session context, so this is null.
        return null;
    }

    @Override
    @Nullable
    public String getRendererDiagnosticInfo() {
        return null;
    }

    /**
     * Frame rates read as zero, so any division by them would divide by zero.
     */
    @Override
    public double getRendererFPS(){ return 0; }

    @Override
    public double getFramesPerSecond() {
        return 0;
    }

    @Override
    public double getMaxQualityScore() {
        return 0;
    }

    @Override
    public int getVideoQualityCount() {
        return 0;
    }

    @Override
    public int getAudioQualityCount() {
        return 0;
    }

    @Override
    public int getBufferingCount() {
        return 0;
    }

    @Override
    public VideoFragmentQualityCounter getVideoFragmentQualityCounter() {
        // There is no counter, so callers must check for null before using it.
        return null;
    }

    @Override
    public int getTotalRendererDroppedCount() {
        return 0;
    }

    @Override
    public int getTotalDecoderDroppedCount() {
        return 0;
    }

    @Override
    @Nullable
    public String getDrmScheme() {
        return null;
    }

    @Override
    @Nullable
    public String getRendererScheme() {
        return null;
    }

    @Nullable
    @Override
    public String getPeriodId() {
        return null;
    }

    @Override
    public int getLastVideoBitrate() {
        return 0;
    }

    @Override
    public int getLastAudioBitrate() {
        return 0;
    }

    @Nullable
    @Override
    public LiveLookbackMetadata getLiveLookbackMetadata() {
        return null;
    }

    @Override
    @Nullable
    public UpscalerDiagnostics getUpscalerDiagnostics() {
        return null;
    }

    @Nullable
    @Override
    public PlaybackEvent getQueuedPlaybackEvent() {
        return null;
    }
}
