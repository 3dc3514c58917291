package com.amazon.avod.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.DownloadConfig;
import com.amazon.avod.content.dash.quality.heuristic.DownloadStatus;
import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicAlgorithm;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsCallbacks;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState;
import com.amazon.avod.content.dash.quality.heuristic.StreamBehavior;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.urlvending.QoeConfigInterface;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.smoothstream.dash.Mp4FragmentJni;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.nio.ByteBuffer;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * DASH Java JNI implementation wrapper of the AIVHeuristics shared library.
 */
public class DashHeuristicsJni implements Heuristics
{
    /**
     * Returned to native callers of highestQualityObtainedCallback when no callbacks are set yet.
     */
    private static int INVALID_QUALITY_INDEX = -1;
    /**
     * Returned by consumptionHeadCallBack when no callbacks are set yet.
     */
    private static int INVALID_CONSUMPTION_HEAD = -1;
    /**
     * Compared by exact string equality in initializeLibrary. A library reporting "1.11.0" or
     * "1.12" fails the check just as "1.10" would.
     */
    private static String EXPECTED_LIBRARY_VERSION = "1.11";
    private final PlaybackNativeLibrariesLoader mLibraryLoader;
    private final DeviceResources mDeviceResources;
    private final HeuristicsConfig mConfig;
    private HeuristicAlgorithm mHeuristicAlgorithm;
    private HeuristicsCallbacks mCallbacks;
    private final boolean mEnableDualRequest;
    private int mNumStreams;
    /**
     * Zero until createHeuristics returns. It is meaningful only while mEngineInitialized is true.
     * release() leaves the old value in place, so every use is gated on that flag rather than on
     * the handle being non-zero.
     */
    private long mHeuristicsHandle = 0;
    /**
     * Set only after the native version check passes. A failed check leaves it false, so the next
     * initialize retries the whole library check.
     */
    private boolean mLibraryInitialized = false;
    private boolean mEngineInitialized = false;
    /**
     * Only MAGNITUDE can change this from DEFAULT; see selectHeuristicAlgorithm.
     */
    private StreamBehavior mVideoStreamBehavior = StreamBehavior.DEFAULT;
    /**
     * Guards engine state and every native call that takes mHeuristicsHandle.
     */
    private final Object mSyncObject = new Object();
    /**
     * A separate lock for calls out to mCallbacks. Because it is independent of mSyncObject, the
     * callback methods below never wait on a method that holds mSyncObject.
     */
    private final Object mCallbackSyncObject = new Object();

    /**
     * Instantiate a new instance of the DASH Heuristics JNI wrapper.
     *
     * @param nativeLibrariesLoader
     *            Playback native library loader
     * @param config
     *            Heuristics config parameters
     * @throws NullPointerException
     *             if nativeLibrariesLoader or config is null
     */
    public DashHeuristicsJni(@Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader,
            @Nonnull final HeuristicsConfig config)
    {
        // Both singletons are read once here, so a later change to the dual request setting does
        // not affect an existing instance.
        this(nativeLibrariesLoader, config, DeviceResources.getInstance(),
                LiveStreamingPlaybackConfig.getInstance().getEnableLiveStreamingDualRequest().booleanValue());
    }

    DashHeuristicsJni(@Nonnull final PlaybackNativeLibrariesLoader nativeLibrariesLoader,
            @Nonnull final HeuristicsConfig config,
            @Nonnull final DeviceResources deviceResources,
            final boolean enableDualRequest)
    {
        // Null arguments fail here at construction rather than at the first native call.
        mLibraryLoader = Preconditions.checkNotNull(nativeLibrariesLoader, "nativeLibrariesLoader");
        mConfig = Preconditions.checkNotNull(config, "config");
        mDeviceResources = Preconditions.checkNotNull(deviceResources, "deviceResources");
        mEnableDualRequest = enableDualRequest;
    }

    /**
     * Called to initialize the Heuristics engine.
     * @param callbacks
     *            The observer that is interested in Heuristics events
     * @param context
     *            Content session context.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void initialize(@Nonnull final HeuristicsCallbacks callbacks, final ContentSessionContext context)
            throws ContentException
    {
        synchronized (mSyncObject) {
            // Make sure the caller does not try to initialize again without doing a release().
            Preconditions.checkState(!mEngineInitialized, "The engine instance" +
                    " has been already initialized. Need to release the previous instance.");

            // The library check runs at most once per instance. release() does not clear
            // mLibraryInitialized, so re-initializing after release skips it.
            if (!mLibraryInitialized)
            {
                initializeLibrary();
            }

            final Manifest manifest = context.getManifest();

            // Convert the essential fields from the manifest object.
            mNumStreams = manifest.getNumStreams();
            // May be null when there is no saved state. In that case the size passed down is 0.
            final ByteBuffer heuristicsState = context.getHeuristicsState();
            // This uses capacity, not remaining(). A buffer of capacity 4096 with position 100
            // still reports 4096.
            final int heuristicsStateSize = heuristicsState != null ? heuristicsState.capacity() : 0;
            // Assigned before the native engine is created, so the engine can reach the callbacks
            // during creation. If creation throws, mCallbacks and mNumStreams stay set while
            // mEngineInitialized stays false.
            mCallbacks = callbacks;
            final ByteBuffer heuristicsStateDirect = Mp4FragmentJni.getDirectByteBuffer(heuristicsState);

            // Must run before updateHeuristicInfo and createHeuristicsEngine, which both read
            // mHeuristicAlgorithm.
            selectHeuristicAlgorithm(context);
            updateHeuristicInfo(context);

            // The native side receives the enum ordinal. Reordering HeuristicAlgorithm constants
            // changes which algorithm the engine builds.
            mHeuristicsHandle = this.createHeuristicsEngine(
                    mHeuristicAlgorithm.ordinal(),
                    mConfig,
                    manifest.getManifestHandle(),
                    heuristicsStateDirect,
                    heuristicsStateSize);

            // Set last, so a throw from any earlier step leaves the instance uninitialized and
            // initialize may be called again.
            mEngineInitialized = true;
        }
    }

    /**
     * Package-visible so tests can replace the native call. Reads mNumStreams, so initialize must
     * set it first.
     */
    @VisibleForTesting
    long createHeuristicsEngine(final int algorithmCode, @Nonnull final HeuristicsConfig config,
            final long manifestHandle,  @Nonnull final ByteBuffer heuristicsState,
            final int heuristicsStateSize) throws ContentException {
        PlayerDLog.logf("DashHeuristicsJni: Sending Null manifestHandle");
        // The manifest handle is not passed on; the native engine receives a null handle.
        final long manifest = 0;
        return this.createHeuristics(
                algorithmCode,
                config,
                manifest,
                mNumStreams,
                heuristicsState,
                heuristicsStateSize);
    }

    /**
     * Picks the algorithm and the video stream behavior together. Every path assigns both fields.
     */
    private void selectHeuristicAlgorithm(final ContentSessionContext context) {
        final VideoSpecification spec = context.getSpecification();
        final boolean isContentLive = spec.isLiveStream();
        final HeuristicsPlaybackConfig heuristicsPlaybackConfig = mConfig.getHeuristicsPlaybackConfig();
        // When there is no playback config, null is passed to the lookup.
        final String heuristicAlgorithm =
                heuristicsPlaybackConfig != null ?
                        heuristicsPlaybackConfig.getHeuristicAlgorithm(isContentLive)
                        : null;
        final HeuristicAlgorithm algorithm =
                HeuristicAlgorithm.Companion.lookupHeuristicAlgorithm(heuristicAlgorithm, isContentLive);

        switch (algorithm) {
            case BOLA_V1:
                mHeuristicAlgorithm = algorithm;
                mVideoStreamBehavior = StreamBehavior.DEFAULT;
                break;
            // Deliberate fall-through: SHORT_BUFFER is kept only when traffic stats are supported.
            // Otherwise it drops into default and becomes MAGNITUDE.
            case SHORT_BUFFER:
                if (context.getBandwidthStats().checkTrafficStatsSupport()) {
                    mHeuristicAlgorithm = algorithm;
                    mVideoStreamBehavior = StreamBehavior.DEFAULT;
                    break;
                }
            // Any algorithm not matched above, including the SHORT_BUFFER fallback, ends up as
            // MAGNITUDE.
            default:
                mHeuristicAlgorithm = HeuristicAlgorithm.MAGNITUDE;
                // Live Dual Request heuristics
                mVideoStreamBehavior = isContentLive && mEnableDualRequest
                        ? StreamBehavior.DUAL_REQUEST
                        : StreamBehavior.DEFAULT;
        }
        PlayerDLog.logf("HeuristicAlgorithm - selecting %s for %s/%s",
                mHeuristicAlgorithm, spec.getContentType(), context.getSessionType());
    }

    /**
     * Passes the selected Heuristic algorithm and its strategies to the device resources.
     * @param context Content session context.
     */
    private void updateHeuristicInfo(final ContentSessionContext context)
    {
        // Non-streaming sessions leave the device resources untouched.
        if (!ContentSessionType.isStreamingSession(context.getSessionType())) {
            return;
        }
        // Only live content sets the content type. Non-live content leaves whatever value was set
        // before.
        if (context.getSpecification().isLiveStream())
        {
            mDeviceResources.setContentType(ContentType.LiveStreaming);
        }

        mDeviceResources.setHeuristicAlgorithm(mHeuristicAlgorithm);
        // Both strategies come from the config section that matches the chosen algorithm; the
        // download config covers every other algorithm.
        switch (mHeuristicAlgorithm)
        {
            case BOLA_V1:
                mDeviceResources.setTimeoutStrategy(mConfig.getBolaConfig().getTimeoutCalculationStrategy());
                mDeviceResources.setReviewProgressStrategy(mConfig.getBolaConfig().getReviewDownloadProgressStrategy());
                break;
            case SHORT_BUFFER:
            case LEGACY_SBH:
                mDeviceResources.setTimeoutStrategy(mConfig.getShortBufferHeuristicsConfig().getTimeoutCalculationStrategy());
                mDeviceResources.setReviewProgressStrategy(mConfig.getShortBufferHeuristicsConfig().getReviewDownloadProgressStrategy());
                break;
            default:
                mDeviceResources.setTimeoutStrategy(mConfig.getDownloadConfig().getTimeoutCalculationStrategy());
                mDeviceResources.setReviewProgressStrategy(mConfig.getDownloadConfig().getReviewDownloadProgressStrategy());
        }
    }

    /**
     * Gets the status of the Heuristics engine
     * @return True is the engine has been initialized and is ready for use.
     *         False otherwise.
     */
    @Override
    public boolean isInitialized()
    {
        // Taken under the lock so a reader sees the flag as last written by initialize or release.
        synchronized (mSyncObject)
        {
            return mEngineInitialized;
        }
    }


    @VisibleForTesting
    void setLibraryInitialized(final boolean libraryInitialized) {
        // Lets tests mark the library as checked so initialize skips initializeLibrary and its
        // native calls.
        this.mLibraryInitialized = libraryInitialized;
    }

    @Override
    @Nonnull
    public HeuristicAlgorithm getAlgorithm() {
        // Holds the algorithm chosen by the most recent initialize. Before the first initialize
        // this field has not been assigned.
        return mHeuristicAlgorithm;
    }

    @VisibleForTesting
    boolean isEngineInitialized() {
        // Read without the lock.
        return mEngineInitialized;
    }

    /**
     * Gets the Version information.
     * @return Version information
     */
    @Override
    public float getVersionInfo()
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                // A native failure is logged and reported as 0. Callers cannot tell that apart
                // from an engine that is not initialized.
                try {
                    return getVersionInfo(mHeuristicsHandle);
                } catch (final ContentException e) {
                    PlayerDLog.warnf("getVersionInfo threw ContentException, returning 0");
                    return 0;
                }
            }
        }

        return 0.0f;
    }

    /**
     * Called to release the resources held used by the Heuristics implementation.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void release() throws ContentException
    {
        synchronized (mSyncObject)
        {
            // Calling release twice, or before initialize, does nothing. If the native release
            // throws, the flag stays true and the handle is still treated as live.
            if (mEngineInitialized)
            {
                release(mHeuristicsHandle);
                mEngineInitialized = false;
            }
        }
    }

    /**
     * Gets the serialized heuristics state information, which may be
     * used during the creation of a subsequent heuristics object.
     *
     * @return Serialized heuristics object state.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public ByteBuffer getState() throws ContentException
    {
        synchronized (mSyncObject)
        {
            // Returns null before initialize or after release, not an empty buffer.
            if (!mEngineInitialized)
            {
                return null;
            }

            return getHeuristicsState(mHeuristicsHandle);
        }
    }

    /**
     * Sets a specific stream index as fixed, and sticks it to a specific quality level.
     * @param stream
     *            index of the stream this applies to.
     * @param qualityIndex
     *            index of the stream at which the stream will be fixed at
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void setStreamIndex(final int stream, final int qualityIndex) throws ContentException
    {
        synchronized (mSyncObject)
        {
            // Before initialize, or after release, the requested index is dropped without error.
            if (mEngineInitialized)
            {
                setDashStreamIndex(mHeuristicsHandle, stream, qualityIndex);
            }
        }
    }

    /**
     * Sets a specific stream as fixed, and sticks it to a specific quality level.
     * @param stream
     *            index of the stream this applies to.
     * @param qualityHandle
     *            stream handle of the desired quality
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void setStreamHandle(final int stream, final long qualityHandle) throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                setDashStreamHandle(mHeuristicsHandle, stream, qualityHandle);
            }
        }
    }


    /**
     * Called to pause the operation of the Heuristics implementation for all streams.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void pause() throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                // Loops over the stream count from the last initialize. Each pause(i) re-enters
                // mSyncObject, which Java monitors allow on the same thread.
                for (int i = 0; i < mNumStreams; ++i)
                {
                    pause(i);
                }
            }
        }
    }

    /**
     * Called to pause the operation of the Heuristics implementation for a
     * single stream.
     * @param stream
     *            index of stream.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void pause(final int stream) throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                pauseDashHeuristics(mHeuristicsHandle, stream);
            }
        }
    }

    /**
     * Called to resume the operation of the Heuristics implementation for all.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void resume() throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                // Same re-entrant pattern as pause(): each stream is resumed in index order while
                // the lock is held.
                for (int i = 0; i < mNumStreams; ++i)
                {
                    resume(i);
                }
            }
        }
    }

    /**
     * Called to resume the operation of the Heuristics implementation for a
     * single stream
     * @param stream
     *            index of stream.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void resume(final int stream) throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                resumeDashHeuristics(mHeuristicsHandle, stream);
            }
        }
    }

    /**
     * Called to inform the Heuristics implementation that the download has been paused.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void downloadPaused() throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                downloadPaused(mHeuristicsHandle);
            }
        }
    }

    /**
     * Called to inform the Heuristics implementation that the download has been resumed.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void downloadResumed() throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                downloadResumed(mHeuristicsHandle);
            }
        }
    }

    /**
     * Called to inform the Heuristics implementation so that
     * the heuristics can recompute the new state w.r.t buffered duration.
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void bufferStateChanged() throws ContentException
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                bufferStateChanged(mHeuristicsHandle);
            }
        }
    }

    /**
     * Called to reconfigure the Heuristics implementation.
     */
    @Override
    public void reconfigure(@Nonnull final HeuristicsConfig heuristicsConfig)
    {
        // The argument is still null-checked, but mConfig is never replaced; the engine keeps the
        // config it was created with.
        Preconditions.checkNotNull(heuristicsConfig, "config");
        // this function is a no-op
        return;
    }

    /**
     * Called to report the download progress
     * @param streamIndex
     *            Stream Index
     * @param fragmentIndex
     *            Downloaded fragment index
     * @param connectStartTime
     *            Connection start time in milliseconds from the media play start
     * @param currentTime
     *            Event time in milliseconds from the media play start
     * @param downloadedBytes
     *            Total downloaded bytes
     * @param downloadStatus
     *            Download status
     * @param measuredLatencyMillis
     *            Measured latency in milliseconds
     * @throws ContentException
     *             if errors are incurred during the operation
     */
    @Override
    public void reportDownloadProgress(final int streamIndex,
                                       final int fragmentIndex,
                                       final long connectStartTime,
                                       final long currentTime,
                                       final long downloadedBytes,
                                       final DownloadStatus downloadStatus,
                                       final long measuredLatencyMillis) throws ContentException
    {
        synchronized (mSyncObject)
        {
            // downloadStatus must be non-null once the engine is initialized, because
            // getStatusCode is called on it. Before initialize, null is never touched.
            if (mEngineInitialized)
            {
                reportDownloadProgress(
                        mHeuristicsHandle,
                        streamIndex,
                        connectStartTime,
                        currentTime,
                        downloadedBytes,
                        downloadStatus.getStatusCode(),
                        measuredLatencyMillis);
            }
        }
    }

    /**
     * Returns the average download latency
     * @return average latency
     * [ms]
     */
    @Override
    public long getLatencyAverageMillis()
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                // Same rule as getVersionInfo: a native failure is logged and turned into 0.
                try {
                    return getLatencyAverage(mHeuristicsHandle);
                } catch (final ContentException e) {
                    PlayerDLog.warnf("getLatencyAverage threw ContentException, returning 0");
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the average bandwidth
     * @return average bandwidth
     * [Bps]
     */
    @Override
    public long getBandwidthAverageBytesPerSecond()
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                // 0 means either not initialized or a native failure, not necessarily zero
                // bandwidth.
                try {
                    return getBandwidthAverage(mHeuristicsHandle);
                } catch (final ContentException e) {
                    PlayerDLog.warnf("getBandwidthAverage threw ContentException, returning 0");
                    return 0;
                }
            }
        }

        return 0;
    }




    /**
     * Returns the latency standard deviation
     * @return latency standard deviation
     * [ms]
     */
    @Override
    public long getLatencyStandardDeviationMillis()
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                try {
                    return getLatencyStandardDeviation(mHeuristicsHandle);
                } catch (final ContentException e) {
                    PlayerDLog.warnf("getLatencyStandardDeviation threw ContentException, returning 0");
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the bandwidth standard deviation
     * @return bandwidth standard deviation
     * [Bps]
     */
    @Override
    public long getBandwidthStandardDeviationBytesPerSecond()
    {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                try {
                    return getBandwidthStandardDeviation(mHeuristicsHandle);
                } catch (final ContentException e) {
                    PlayerDLog.warnf("getBandwidthStandardDeviation threw ContentException, returning 0");
                    return 0;
                }
            }
        }

        return 0;
    }

    /**
     * DASH Heuristics does not support bandwidth prediction; always returns 0.
     */
    @Override
    public long getBandwidthPredictionErrorAvgBytesPerSecond() {
        return 0l;
    }

    /**
     * @returns unique identifier for the heuristics settings in use.
     */
    @Override
    @Nonnull
    public String getSettingsId() {
        // Comes straight from the config passed to the constructor and does not depend on the
        // engine state.
        return mConfig.getHeuristicsSettingsId();
    }

    /**
     * @returns unique identifier for the profile in use.
     */
    @Override
    @Nonnull
    public String getProfileId() {
        return mConfig.getHeuristicsProfileId();
    }

    /**
     * Provides additional information regarding the heuristics config in use by the device.
     */
    @Override
    @Nullable
    public HeuristicsPlaybackConfig getHeuristicsPlaybackConfig()
    {
        // May be null. selectHeuristicAlgorithm handles that case the same way.
        return mConfig.getHeuristicsPlaybackConfig();
    }


    /**
     * Provides additional information regarding the heuristics config in use by the device.
     */
    @Override
    @Nonnull
    public DownloadConfig getDownloadConfig()
    {
        return mConfig.getDownloadConfig();
    }

    /**
     * Provides additional information regarding the qoe configs in use by the device.
     */
    @Override
    @Nonnull
    public QoeConfigInterface getQoeConfig()
    {
        return mConfig.getQoeConfig();
    }

    /**
     * Inform the Heuristics module about the playback state change. Uses to provide the playback related
     * metrics to heuristics module.
     *
     * @param heuristicsPlaybackState
     *          Current playback state.
     */
    @Override
    public void onPlaybackStateChange(final HeuristicsPlaybackState heuristicsPlaybackState) {
        synchronized (mSyncObject)
        {
            if (mEngineInitialized)
            {
                // A native failure is logged and swallowed, so reporting a state change never
                // throws to the caller.
                try
                {
                    // Only the state's integer value crosses into native code.
                    onPlaybackStateChange(mHeuristicsHandle, heuristicsPlaybackState.getValue());
                }
                catch (final ContentException e)
                {
                    PlayerDLog.warnf("getBandwidthStandardDeviation threw ContentException, returning 0");
                }
            }
        }
    }

    /**
     * Get the type of stream supported by heuristics implementation.
     *
     */
    @Override
    @Nonnull
    public StreamBehavior getStreamBehavior() {
        // Locked because initialize writes this field under the same lock, possibly on another
        // thread.
        synchronized (mSyncObject) {
            return mVideoStreamBehavior;
        }
    }

    /**
     * Gets the buffered duration ahead of current playhead in milliseconds for a particular stream
     * @param streamIndex
     *            index of the stream that the buffered duration will be calculated from
     * @return
     *            buffered duration on success, 0 if operation failed
     */
    private long bufferedDurationCallback(final int streamIndex)
    {
        // Returned when the callbacks are not set yet, so the native side sees zero buffered time
        // instead of an exception.
        final long invalidBufferedDuration = 0L;

        // Checked without holding either lock.
        if (mCallbacks == null)
        {
            PlayerDLog.errorf("Buffered duration callback is invoked before initialization");
            return invalidBufferedDuration;
        }

        // Uses the callback lock only, so this does not wait on mSyncObject.
        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.bufferedDuration(streamIndex);
        }
    }

    /**
     * Gets the maximum buffer duration buffered duration in milliseconds for a particular stream
     *
     * @param streamIndex at which the buffered duration will be returned
     * @return the maximum buffer duration
     */
    private long maxAvailableBufferDurationCallback(final int streamIndex) {
        // Same pre-initialize default of 0 as bufferedDurationCallback.
        final long invalidBufferDuration = 0L;

        if (mCallbacks == null) {
            PlayerDLog.errorf("max Downloadable Fragment Duration callback is invoked before initialization");
            return invalidBufferDuration;
        }

        synchronized (mCallbackSyncObject) {
            return mCallbacks.maxAvailableBufferDuration(streamIndex);
        }
    }

    /**
     * Nothing in this class calls this or the other *Callback methods below. Their names and
     * parameter types are what any caller that looks them up by signature relies on.
     */
    private long availableBufferSizeCallback(final int stream) {
        // Returns 0 before callbacks are set, matching the other size and duration callbacks.
        final long invalidAvaialableBufferSize = 0L;

        if (mCallbacks == null) {
            PlayerDLog.errorf("Available buffer size callback is invoked before initialization");
            return invalidAvaialableBufferSize;
        }

        synchronized (mCallbackSyncObject) {
            return mCallbacks.availableBufferSize(stream);
        }
    }


    /**
     * Gets the max missing (or wasted) fragment index in the buffer
     * @param streamIndex
     *            index of the stream that the missing fragments will be analyzed from
     * @param startFragmentIndex
     *            beginning fragment index in the buffer to start the wastage analysis from
     * @return
     *            first missing fragment index, analyzing from beginning of index, 0 if operation failed
     */
    private int missingFragmentCallback(final int streamIndex, final int startFragmentIndex)
    {
        // 0 is returned before initialization. The javadoc also gives 0 as the failure value.
        final int invalidMissingFragmentIndex = 0;

        if (mCallbacks == null)
        {
            PlayerDLog.errorf("Missing fragment callback is invoked before initialization");
            return invalidMissingFragmentIndex;
        }

        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.missingFragment(streamIndex, startFragmentIndex);
        }
    }

    /**
     * Attemps to cancel current downloads
     * @param streamIndex
     *            index of the stream that the missing fragments will be analyzed from
     * @param currentFragmentIndex
     *            current fragment index
     * @param currentTime
     *            current timestamp in milliseconds
     * @return
     *            true if cancel was successful
     */
    private boolean cancelDownloadCallback(
                                    final int streamIndex,
                                    final int currentFragmentIndex,
                                    final long currentTime)
    {
        // Before initialization, reports that nothing was cancelled.
        final boolean invalidCancelResult = false;

        if (mCallbacks == null)
        {
            PlayerDLog.errorf("Cancel download callback is invoked before initialization");
            return invalidCancelResult;
        }

        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.cancelDownload(streamIndex, currentFragmentIndex, currentTime);
        }
    }

    /**
     * Attempts to start a fragment download
     * @param streamIndex
     *            index of the stream
     * @param fragmentIndex
     *            index of the fragment to download
     * @param qualityIndex
     *            quality index of the fragment to download
     * @param decisionTimeMs
     *            time of fragment download decision
     * @param segmentDurationMs
     *            segment duration in milliseconds
     * @param fragmentType
     *            type of fragment to download
     * @return
     *            result of the download request, or -5 if invoked before initialization
     */
    private long startDownloadCallback(final int streamIndex,
                                       final int fragmentIndex,
                                       final int qualityIndex,
                                       final long decisionTimeMs,
                                       final long segmentDurationMs,
                                       final int fragmentType)
    {
        // Returned as a long, although declared as int, whenever callbacks are not set.
        final int fragmentAlreadyFetched = -5;

        if (mCallbacks == null)
        {
            PlayerDLog.errorf("Start download callback is invoked before initialization");
            return fragmentAlreadyFetched;
        }

        synchronized (mCallbackSyncObject)
        {
            // The fragment type arrives as an int and is converted with FragmentType.valueOf
            // before reaching the callbacks.
            return mCallbacks.startDownload(streamIndex,
                                            fragmentIndex,
                                            qualityIndex,
                                            decisionTimeMs,
                                            segmentDurationMs,
                                            FragmentType.valueOf(fragmentType));
        }
    }

    /**
     * Gets the highest download quality index obtained
     * @param streamIndex
     *            index of the stream
     * @param currentFragmentIndex
     *            current fragment index
     * @return
     *            index of highest quality obtained or -1 if invoked before initialization
     */
    private int highestQualityObtainedCallback(final int streamIndex,
                                               final int currentFragmentIndex)
    {
        // Returns -1 rather than 0 here, because 0 is a valid quality index.
        if (mCallbacks == null)
        {
            PlayerDLog.errorf("highestQualityObtainedCallback is invoked before initialization");
            return INVALID_QUALITY_INDEX;
        }

        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.highestQualityObtained(streamIndex, currentFragmentIndex);
        }
    }

    /**
     *
     * @param stream - Identifier for audio or video stream.
     * @return returns the current consumption head
     */
    private int consumptionHeadCallBack(final int stream) {
        // Returns -1 rather than 0, because 0 is a valid consumption head.
        if (mCallbacks == null) {
            PlayerDLog.errorf("consumptionHeadCallBack is invoked before initialization");
            return INVALID_CONSUMPTION_HEAD;
        }

        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.consumptionHead(stream);
        }
    }

    /**
     *
     * @param stream
     * @return the stream behavior type
     */
    private int streamBehaviorCallBack(final int stream) {
        // From here on, a missing callback object throws IllegalStateException instead of
        // returning a default value as the methods above do.
        Preconditions.checkState(mCallbacks != null, "streamBehaviorCallBack is invoked before initialization!");

        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.streamBehavior(stream);
        }
    }

    /**
     *
     * @return average bandwidth
     */
    private int averageBandwidthBpsCallback() {
        // Throws if called before initialize has set mCallbacks.
        Preconditions.checkState(mCallbacks != null, "averageBandwidthBpsCallback is invoked before initialization!");

        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.averageBandwidthBps();
        }
    }

    /**
     *
     * @param stream
     * @return the stream type
     */
    private int streamTypeCallback(final int stream) {
        // Throws if called before initialize has set mCallbacks.
        Preconditions.checkState(mCallbacks != null, "averageBandwidthBpsCallback is invoked before initialization!");

        synchronized (mCallbackSyncObject)
        {
            return mCallbacks.streamType(stream);
        }
    }

    /**
     * Passes the playback config overrides, given as parallel key and value arrays, to the callbacks.
     */
    private void overridePlaybackConfigsCallback(@Nonnull final String[] overrideKeys, @Nonnull final String[] overrideValues) {
        // The callbacks check runs before the null checks, so a null array before initialization
        // reports the state error first.
        Preconditions.checkState(mCallbacks != null, "overrideBufferLengthForPlaybackStartCallback is invoked before initialization!");
        Preconditions.checkNotNull(overrideKeys, "overrideKeys cannot be null!");
        Preconditions.checkNotNull(overrideValues, "overrideValues cannot be null!");
        // Keys and values are paired by position, so the two arrays must be the same length. Empty
        // arrays pass and produce an empty map.
        Preconditions.checkState(overrideKeys.length == overrideValues.length, "overrideKeys and overrideValues length much match!!");

        synchronized (mCallbackSyncObject)
        {
            // A fresh map is built on each call. For duplicate keys the later value wins: keys
            // ["a","a"] with values ["1","2"] gives {"a"="2"}.
            final Map<String, String> overridePlaybackConfigs = Maps.newHashMap();
            for (int index = 0 ; index < overrideKeys.length; index++) {
                overridePlaybackConfigs.put(overrideKeys[index], overrideValues[index]);
            }
            // Called once per batch, with every override in a single map.
            mCallbacks.overridePlaybackConfigsCallback(overridePlaybackConfigs);
        }
    }


    /**
     * Gets the start Time for the fragment at given index.
     * @param streamIndex
     *            index of the stream
     * @param fragmentIndex
     *            current fragment index
     * @return
     *            fragment start time
     */
    private long fragmentStartTimeCallback(final int streamIndex, final int fragmentIndex) {
        // Throws rather than returning a default if called before initialize.
        Preconditions.checkState(mCallbacks != null, "fragmentStartTimeCallback is invoked before initialization!");
        synchronized (mCallbackSyncObject) {
            return mCallbacks.fragmentStartTime(streamIndex, fragmentIndex);
        }
    }

    /**
     * Gets the duration for the fragment at given index.
     * @param streamIndex
     *            index of the stream
     * @param fragmentIndex
     *            current fragment index
     * @return
     *            fragment duration Time
     */
    private long fragmentDurationTimeCallback(final int streamIndex, final int fragmentIndex) {
        // Throws rather than returning a default if called before initialize.
        Preconditions.checkState(mCallbacks != null, "fragmentDurationTimeCallback is invoked before initialization!");
        synchronized (mCallbackSyncObject) {
            return mCallbacks.fragmentDurationTime(streamIndex, fragmentIndex);
        }
    }

    /**
     * Gets the fragment quality count
     * @param streamIndex
     *            index of the stream
     * @param fragmentIndex
     *            current fragment index
     * @return
     *            fragment quality count
     */
    private int fragmentQualityCountCallback(final int streamIndex, final int fragmentIndex) {
        // Throws rather than returning a default if called before initialize.
        Preconditions.checkState(mCallbacks != null, "fragmentQualityCountCallback is invoked before initialization!");
        synchronized (mCallbackSyncObject) {
            return mCallbacks.fragmentQualityCount(streamIndex, fragmentIndex);
        }
    }

    /**
     * Gets the fragment quality bitrate
     * @param streamIndex
     *              index of the stream
     * @param fragmentIndex
     *              current fragment index
     * @param qualityIndex
     *              quality index
     * @return
     *              fragment bitrate
     */
    private int fragmentBitrateCallback(final int streamIndex, final int fragmentIndex, final int qualityIndex) {
        // Throws rather than returning a default if called before initialize.
        Preconditions.checkState(mCallbacks != null, "fragmentBitrateCallback is invoked before initialization!");
        synchronized (mCallbackSyncObject) {
            return mCallbacks.fragmentBitrate(streamIndex, fragmentIndex, qualityIndex);
        }
    }


    /**
     * Gets the fragment quality size
     * @param streamIndex
     *              index of the stream
     * @param fragmentIndex
     *              current fragment index
     * @param qualityIndex
     *              quality index
     * @return
     *             fragment size
     */
    private long fragmentSizeCallback(final int streamIndex, final int fragmentIndex, final int qualityIndex) {
        // Throws rather than returning a default if called before initialize.
        Preconditions.checkState(mCallbacks != null, "fragmentSizeCallback is invoked before initialization!");
        synchronized (mCallbackSyncObject) {
            return mCallbacks.fragmentSize(streamIndex, fragmentIndex, qualityIndex);
        }
    }

    /**
     * Gets the fragment count.
     * @param streamIndex
     *            index of the stream
     * @return
     *            fragment count
     */
    private int fragmentCountCallback(final int streamIndex) {
        // Throws rather than returning a default if called before initialize.
        Preconditions.checkState(mCallbacks != null, "fragmentCountCallback is invoked before initialization!");
        synchronized (mCallbackSyncObject) {
            return mCallbacks.fragmentCount(streamIndex);
        }
    }

    /**
     * Wait for the native libraries to load and check compatibility.
     */
    private void initializeLibrary() throws ContentException
    {
        // Must succeed before any native method below is called. A load failure surfaces as a
        // ContentException, and mLibraryInitialized stays false.
        if (!mLibraryLoader.waitForInitialization())
        {
            throw new ContentException(ContentException.ContentError.ERROR_LOADING_NATIVE_LIBRARIES,
                    "Failed to load the playback native libraries!");
        }

        // Get the version information from the native library wrapper
        // and print it.
        final String libVersion = getNativeLibraryVersion();
        // The compile time is logged only; it takes no part in the compatibility check.
        PlayerDLog.logf("%s library: version %s, compile time %s",
                "AIVHeuristics", libVersion,
                getNativeCodeCompileTime());
        // A version mismatch throws IllegalStateException, not ContentException, so it escapes
        // catch blocks written for ContentException.
        Preconditions.checkState(
                libVersion.equals(EXPECTED_LIBRARY_VERSION),
                "FATAL DEPLOYMENT ERROR: This AIV app is built to run with version %s of the lib%s.so "
                        + "library, but version %s was found on this device",
                EXPECTED_LIBRARY_VERSION, "AIVHeuristics", libVersion);

        // Reached only when the loaded library reports exactly EXPECTED_LIBRARY_VERSION.
        mLibraryInitialized = true;
    }

    /*
     * The following are JNI native function declarations.
     */
    private native long createHeuristics(
            final int algorithmCode,
            @Nonnull final HeuristicsConfig config,
            final long manifestHandle,
            final int numStreams,
            @Nullable final ByteBuffer heuristicsState,
            final int heuristicsStateSize)
            throws ContentException;

    /**
     * Each native method is bound by JNI through class name, method name and parameter types.
     * Renaming one, or changing its parameters, breaks the binding when it is first called.
     */
    private native float getVersionInfo(final long handle) throws ContentException;

    private native void release(final long handle) throws ContentException;

    private native ByteBuffer getHeuristicsState(final long handle) throws ContentException;

    private native void setDashStreamIndex(final long handle, final int stream, final int qualityIndex) throws ContentException;

    private native void setDashStreamHandle(final long handle, final int stream, final long qualityHandle) throws ContentException;

    private native void pauseDashHeuristics(final long handle, final int stream) throws ContentException;

    private native void resumeDashHeuristics(final long handle, final int stream) throws ContentException;

    private native void downloadPaused(final long handle) throws ContentException;

    private native void downloadResumed(final long handle) throws ContentException;

    private native void bufferStateChanged(final long handle) throws ContentException;

    private native void reportDownloadProgress(
            final long handle,
            final int streamIndex,
            final long connectStartTime,
            final long currentTime,
            final long downloadedBytes,
            final int downloadStatusCode,
            final long measuredLatencyMillis) throws ContentException;

    private native long getLatencyAverage(final long handle) throws ContentException;

    private native long getBandwidthAverage(final long handle) throws ContentException;

    private native long getLatencyStandardDeviation(final long handle) throws ContentException;

    private native long getBandwidthStandardDeviation(final long handle) throws ContentException;

    private native void onPlaybackStateChange(final long handle, final int playerState) throws ContentException;

    /**
     * Called during initializeLibrary before any engine exists, so it takes no handle.
     */
    private native String getNativeLibraryVersion();
    private native String getNativeCodeCompileTime();
}
