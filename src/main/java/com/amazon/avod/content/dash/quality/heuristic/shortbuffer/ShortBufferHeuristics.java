/*
 * Adapts the Heuristics interface onto one download controller per stream handle. initialize takes
 * the callbacks, manifest and bandwidth stats from the session context, and setStreamHandle then
 * builds a controller for each handle. Each progress report drives the reporting stream's
 * controller through report, review and submit in that order; each buffer change drives every
 * controller through review and submit. Video controllers share one HeuristicsSharedInfo, which
 * onPlaybackStateChange updates. State changes take mMutex, while the volatile configs and ids let
 * their getters read without it; initialize must run before setStreamHandle, which reads
 * mManifest.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.dash.quality.heuristic.DownloadConfig;
import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicAlgorithm;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsSharedInfo;
import com.amazon.avod.content.dash.quality.heuristic.StreamBehavior;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.QoeConfigInterface;
import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;
import com.amazon.avod.throughput.BandwidthStats;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.nio.ByteBuffer;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Legacy Short Buffer Heuristics. Download scheduling is delegated to one download controller per stream.
 */
@Deprecated
public class ShortBufferHeuristics implements Heuristics {

    /**
     * Passed to every video QualitySelector and VideoDownloadController built here, so a playback
     * state set through onPlaybackStateChange is seen by all of them.
     */
    private final HeuristicsSharedInfo mHeuristicsSharedInfo = new HeuristicsSharedInfo();
    /**
     * One entry per stream handle; a second setStreamHandle call for the same handle replaces the
     * earlier controller.
     */
    private final Map<Integer, HeuristicsDownloadController> mDownloadControllers = Maps.newConcurrentMap();

    /**
     * Guards the session fields, the running flag, controller creation and use, config replacement
     * and shared playback state.
     */
    private final Object mMutex = new Object();

    /**
     * Both this and mManifest stay null until initialize runs; the bandwidth getters fall back to
     * 0 in that case.
     */
    private BandwidthStats mBandwidthStats;
    private Manifest mManifest;
    /**
     * Volatile because reconfigure writes these under mMutex while their getters read them without
     * taking it.
     */
    private volatile HeuristicsPlaybackConfig mHeuristicsPlaybackConfig;
    private volatile DownloadConfig mDownloadConfig;
    private HeuristicsCallbacks mCallbacks;
    private volatile QoeConfigInterface mQoeConfig;
    private volatile String mSettingsId;
    private volatile String mProfileId;
    /**
     * Passed to every video controller; the latency getters read it without locking.
     */
    private final IntRollingStatisticsAggregator mMillisecondLatencyAggregator;

    /**
     * Set by initialize; release leaves it true.
     */
    private boolean mIsInitialized;
    /**
     * Toggled by initialize, release, pause and resume; only bufferStateChanged checks it, and
     * reportDownloadProgress runs whatever its value.
     */
    private boolean mIsRunning;

    /**
     * Variant that takes the millisecond latency aggregator from the caller.
     */
    ShortBufferHeuristics(final HeuristicsPlaybackConfig heuristicsPlaybackConfig,
                          final DownloadConfig downloadConfig,
                          final QoeConfigInterface qoeConfig,
                          final String settingsId,
                          final String profileId,
                          final IntRollingStatisticsAggregator millisecondLatencyAggregator) {
        // Takes the playback config first, unlike the public constructor, which takes the download
        // config first; the latency aggregator is supplied by the caller.
        mHeuristicsPlaybackConfig = heuristicsPlaybackConfig;
        mDownloadConfig = downloadConfig;
        mQoeConfig = qoeConfig;
        mSettingsId = settingsId;
        mProfileId = profileId;
        mMillisecondLatencyAggregator = millisecondLatencyAggregator;
    }

    public ShortBufferHeuristics(final DownloadConfig downloadConfig,
                                 final HeuristicsPlaybackConfig heuristicsPlaybackConfig,
                                 final QoeConfigInterface qoeConfig,
                                 final String settingsId,
                                 final String profileId) {
        // Sizes a new rolling aggregator from the configured latency sample count, 10 by default.
        this(heuristicsPlaybackConfig,
            downloadConfig,
            qoeConfig,
            settingsId,
            profileId,
            new IntRollingStatisticsAggregator(ShortBufferHeuristicsConfig.getInstance().getNumberOfLatencySamples()));
    }

    @Override
    public float getVersionInfo() {
        // Fixed value.
        return 1.0f;
    }

    @Override
    public void initialize(@Nonnull final HeuristicsCallbacks heuristicsCallbacks, final ContentSessionContext contentSessionContext) throws ContentException {
        synchronized (mMutex) {
            // The manifest and bandwidth stats are captured once here and reused by every later
            // setStreamHandle call.
            mCallbacks = heuristicsCallbacks;
            mManifest = contentSessionContext.getManifest();
            mBandwidthStats = contentSessionContext.getBandwidthStats();
            mIsInitialized = true;
            mIsRunning = true;
        }
    }

    @Override
    public boolean isInitialized() {
        synchronized (mMutex) {
            return mIsInitialized;
        }
    }

    @Override
    public void release() throws ContentException {
        synchronized (mMutex) {
            // Only clears the running flag; controllers and mIsInitialized are kept.
            mIsRunning = false;
        }
    }

    @Override
    public void setStreamIndex(int streamTypeIndex, int streamIndex) throws ContentException {
        // Intentionally a no-op for this heuristic.
    }

    @Override
    public void setStreamHandle(int streamHandle, long streamIndex) throws ContentException {
        synchronized (mMutex) {
            // Only video is adapted; audio and subtitle streams get a dummy controller.
            final ConfidenceEvaluator confidenceEvaluator = new ConfidenceEvaluator();
            final HeuristicsDownloadController downloadController;
            // The handle is used as an index into the manifest's stream list, so it must be a
            // valid position in that list, and mManifest must already be set by initialize.
            final StreamIndex stream = mManifest.getStreams().get(streamHandle);
            switch (stream.getType()) {
                case VIDEO:
                    // The ConfidenceEvaluator created above is shared by this selector and the
                    // video controller, so both see the same confidence.
                    final QualitySelector qualitySelector = new QualitySelector(streamHandle, mBandwidthStats, mCallbacks, confidenceEvaluator,
                            mHeuristicsSharedInfo);
                    downloadController = new VideoDownloadController(
                            streamHandle,
                            mCallbacks,
                            qualitySelector,
                            mBandwidthStats,
                            confidenceEvaluator,
                            mHeuristicsSharedInfo,
                            mMillisecondLatencyAggregator
                    );
                    break;
                case AUDIO:
                case SUBTITLES:
                    downloadController = new DummyDownloadController(streamHandle, mCallbacks, mBandwidthStats);
                    break;
                default:
                    // Any stream type other than video, audio or subtitles fails here and no
                    // controller is stored.
                    throw new UnsupportedOperationException("Please add logic for new stream type!");
            }
            mDownloadControllers.put(streamHandle, downloadController);
        }
    }

    @Override
    public void reportDownloadProgress(final int streamHandle, final int fragmentIndex, final long bytesDownloaded, final long bytesTotal,
                                       final long millisecondsElapsed, final DownloadStatus downloadStatus, final long tsPlayerMs) throws ContentException {
        synchronized (mMutex) {
            final HeuristicsDownloadController downloadController = mDownloadControllers.get(streamHandle);
            // A handle never registered through setStreamHandle throws NullPointerException with
            // this message.
            Preconditions.checkNotNull(downloadController, "invalid stream index");
            // Progress is recorded first so the review step sees the newest byte counts and
            // elapsed time before new requests are submitted.
            downloadController.reportDownloadProgress(bytesDownloaded, bytesTotal, millisecondsElapsed, downloadStatus, tsPlayerMs);
            downloadController.reviewDownloadRequests();
            downloadController.submitDownloadRequests();
        }
    }

    @Override
    public void pause() throws ContentException {
        synchronized (mMutex) {
            mIsRunning = false;
        }
    }

    @Override
    public void downloadPaused() throws ContentException {
        // Nothing to do for this heuristic.
    }

    @Override
    public void pause(int streamHandle) throws ContentException {
        // There is no provision to pause per stream, hence 'pause' operation will pause all streams
        synchronized (mMutex) {
            mIsRunning = false;
        }
    }

    @Override
    public void resume() throws ContentException {
        synchronized (mMutex) {
            mIsRunning = true;
        }
    }

    @Override
    public void downloadResumed() throws ContentException {
        // Nothing to do for this heuristic.
    }

    @Override
    public void resume(int streamHandle) throws ContentException {
        // There is no provision to resume per stream, hence 'resume' operation will resume all streams
        synchronized (mMutex) {
            mIsRunning = true;
        }
    }

    @Override
    public void bufferStateChanged() throws ContentException {
        synchronized (mMutex) {
            // While paused or released, buffer changes start no reviews or submissions.
            if (!mIsRunning) {
                return;
            }

            // Every registered stream is reviewed and resubmitted, not only the one whose buffer
            // changed.
            for (final HeuristicsDownloadController downloadController : mDownloadControllers.values()) {
                downloadController.reviewDownloadRequests();
                downloadController.submitDownloadRequests();
            }
        }
    }

    @Override
    public void reconfigure(@Nonnull final HeuristicsConfig config) {
        // Checked before taking the lock, so a null config throws without blocking.
        Preconditions.checkNotNull(config, "config");
        synchronized (mMutex) {
            // Only the stored values are replaced; controllers already built are not recreated
            // here.
            mHeuristicsPlaybackConfig = config.getHeuristicsPlaybackConfig();
            mDownloadConfig = config.getDownloadConfig();
            mQoeConfig = config.getQoeConfig();
            mSettingsId = config.getHeuristicsSettingsId();
            mProfileId = config.getHeuristicsProfileId();
        }
    }

    @Override
    public long getLatencyStandardDeviationMillis() {
        return mMillisecondLatencyAggregator.getStandardDeviation();
    }

    @Override
    public long getLatencyAverageMillis() {
        return mMillisecondLatencyAggregator.getAverage();
    }

    @Override
    public long getBandwidthAverageBytesPerSecond() {
        synchronized (mMutex) {
            // Returns 0 until initialize has stored the bandwidth stats.
            return mBandwidthStats != null ? mBandwidthStats.getAvgBandwidthBps() : 0L;
        }
    }

    @Override
    public long getBandwidthStandardDeviationBytesPerSecond() {
        // Same null fallback as the average, but read without taking mMutex.
        return mBandwidthStats != null ? mBandwidthStats.getStdBandwidthBps() : 0L;
    }

    @Override
    public long getBandwidthPredictionErrorAvgBytesPerSecond() {
        if (mBandwidthStats != null) {
            return mBandwidthStats.getAvgBandwidthPredictionErrorBps();
        }
        return 0;
    }

    @Nonnull
    @Override
    public String getSettingsId() {
        // Returns whatever the constructor or the last reconfigure supplied.
        return mSettingsId;
    }

    @Nonnull
    @Override
    public String getProfileId() {
        return mProfileId;
    }

    @Nullable
    @Override
    public HeuristicsPlaybackConfig getHeuristicsPlaybackConfig() {
        return mHeuristicsPlaybackConfig;
    }

    @Nonnull
    @Override
    public DownloadConfig getDownloadConfig() {
        return mDownloadConfig;
    }

    @Nonnull
    @Override
    public QoeConfigInterface getQoeConfig() {
        return mQoeConfig;
    }

    @Override
    public ByteBuffer getState() throws ContentException {
        // No heuristic state is serialized; callers receive null.
        return null;
    }

    @Override
    public void onPlaybackStateChange(final HeuristicsPlaybackState newPlaybackState) {
        synchronized (mMutex) {
            // Held under mMutex so the update does not interleave with controller work done in the
            // other locked methods.
            mHeuristicsSharedInfo.setPlaybackState(newPlaybackState);
        }
    }

    @Nonnull
    @Override
    public StreamBehavior getStreamBehavior() {
        return StreamBehavior.DEFAULT;
    }

    @Nonnull
    @Override
    public HeuristicAlgorithm getAlgorithm() {
        // Identifies this class as the legacy short-buffer algorithm.
        return HeuristicAlgorithm.LEGACY_SBH;
    }
}
