/*
 * Declares a heuristics engine's operations. It is initialized with a HeuristicsCallbacks through
 * which it queries stream data, and streams are registered by index or by handle. Its lifecycle
 * runs through resume, pause and release. It also exposes its configuration objects and the
 * bandwidth and latency statistics that HeuristicQosMetrics copies.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.urlvending.QoeConfigInterface;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for heuristics engine instances
 */
public interface Heuristics {
    
    /**
     * Holds -1, the same value CompositeHeuristicsCallbacks.fragmentSize returns for an
     * unregistered stream.
     */
    long INVALID_FRAGMENT_SIZE = -1L;
    
    /**
     * Error message that stands for not able to find a treatment for Heuristics
     */
    String HEURISTICS_TREATMENT_UNAVAILABLE = "HeuristicsTreatmentNotFound";

    String ORCHESTRATOR_TREATMENT_UNAVAILABLE = "HeuristicsOrchestratorTreatmentNotFound";

    String HEURISTICS_PROFILE_UNAVAILABLE = "HeuristicsProfileNotFound";
    String HEURISTICS_SETTINGS_ID_NOT_FOUND = "HeuristicsSettingsIdNotFound";
    String HEURISTICS_SETTINGS_ID_G2S2 = "HeuristicsSettingsIdG2S2";

    float getVersionInfo();
    boolean isInitialized();

    @Nullable
    HeuristicsPlaybackConfig getHeuristicsPlaybackConfig();

    @Nonnull
    QoeConfigInterface getQoeConfig();

    @Nonnull
    DownloadConfig getDownloadConfig();

    @Nonnull 
    HeuristicAlgorithm getAlgorithm();

    @Nonnull
    StreamBehavior getStreamBehavior();

    @Nonnull
    String getProfileId();

    @Nonnull
    String getSettingsId();

    long getBandwidthPredictionErrorAvgBytesPerSecond();

    long getBandwidthAverageBytesPerSecond();

    long getBandwidthStandardDeviationBytesPerSecond();

    long getLatencyAverageMillis();

    long getLatencyStandardDeviationMillis();

    /**
     * Implementations that do not override this report ORCHESTRATOR_TREATMENT_UNAVAILABLE.
     */
    @Nonnull
    default String getOrchestratorTreatmentName() {
        return ORCHESTRATOR_TREATMENT_UNAVAILABLE;
    }

    /**
     * The callbacks passed in are how the engine reads per-stream data.
     * CompositeHeuristicsCallbacks is one such implementation, routing calls by stream index.
     */
    void initialize(@Nonnull HeuristicsCallbacks callbacks, ContentSessionContext playbackContentSessionContext) throws ContentException;
    void setStreamHandle(int streamHandle, long startPresentationTimeMs) throws ContentException;
    /**
     * CompositeHeuristicsCallbacks registers each of its streams through this method, always
     * passing 0 as proto.
     */
    void setStreamIndex(int ordinalIndex, int proto) throws ContentException;
    void reconfigure(@Nonnull HeuristicsConfig brickOverrides);
    
    void onPlaybackStateChange(HeuristicsPlaybackState playbackState);

    void bufferStateChanged() throws ContentException;

    void downloadPaused() throws ContentException;

    void downloadResumed() throws ContentException;

    void reportDownloadProgress(final int streamIndex, final int fragmentIndex, final long bandwidth, final long timeToDownloadInMs, 
            final long timeToFirstByteInMs, final DownloadStatus estimatedStatus, final long bytesLoaded) throws ContentException;

    /**
     * CompositeHeuristicsCallbacks calls resume() from start. From cancel, it calls pause() and
     * then release().
     */
    void resume() throws ContentException;
    void resume(int streamIndex) throws ContentException;
    void pause() throws ContentException;
    void pause(int streamIndex) throws ContentException;
    void release() throws ContentException;
    ByteBuffer getState() throws ContentException;
}
