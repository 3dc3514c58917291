package com.amazon.avod.playbackclient.presentation;

import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.events.proxy.HandlerBasedListenerProxyFactory;
import com.amazon.avod.media.ads.AdEnabledVideoPresentation;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.perf.PlaybackMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackMetadataFuture;
import com.amazon.avod.playbackclient.perf.PlaybackExtras;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.WhisperCacheMetrics;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A wrapper that represents all the data associated with a cached video presentation & state.
 * <p>
 * The class tracks the preparation state of the wrapped {@link VideoPresentation}, starts it once it is
 * prepared and rendering settings are set, and queues its events until a listener is registered.
 */
public class CachedVideoPresentation implements VideoPresentationEventListener {
    /**
     * Mutex lock for synchronizing state and listener events
     */
    private final Object mMutex = new Object();
    /**
     * Attached in the constructor so metadata can reach callers; from() later calls setListener
     * again with this wrapper.
     */
    private final PlaybackMetadataFuture mPlaybackMetadataFuture = new PlaybackMetadataFuture();

    /**
     * Every write to the state happens under mMutex.
     */
    private PresentationState mPresentationState = PresentationState.PREPARING;

    /**
     * Enum representing the "prepared" data source. This will initially be null and set once
     * {@link #onPrepared(VideoPresentation, PlaybackDataSource)} is marked and the data source is known.
     */
    private PlaybackDataSource mPlaybackDataSource = null;

    /**
     * Indicates whether or not a listener has been registered and events replayed.
     */
    private boolean mIsReplayed = false;

    /**
     * Indicates whether or not {@link #setRenderingSettings} has been called.
     */
    private boolean mHasRenderingSettings = false;

    private final VideoPresentation mPresentation;

    /**
     * Started at construction and stopped by the first onPrepared, which turns any later
     * onPrepared into a no-op.
     */
    private final Stopwatch mPrepareTimer;

    private final PresentationCache mPresentationCache;

    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;

    /**
     * Indicator that this instance is a preinitialized video presentation.
     */
    private final boolean mIsPreinit;

    private final VideoPresentationEventListener mQueuingEventListener;

    private PlaybackHeartbeatV2 mPlaybackHeartbeat;

    private CacheMetricsReporter mCacheMetricsReporter;

    /**
     * Wraps a video presentation and registers the wrapper as the presentation's listener.
     */
    public static CachedVideoPresentation from(@Nonnull final VideoPresentation presentation,
            @Nullable final PresentationCache presentationCache, final boolean isPreinit,
            @Nullable final CacheMetricsReporter cacheMetricsReporter) {
        final CachedVideoPresentation cachedPresentation = new CachedVideoPresentation(
                presentation, presentationCache, isPreinit, cacheMetricsReporter);

        // Allow listening to presentation events only after the wrapper has been instantiated.
        // Relevant events will then be queued and replayed once registered.
        presentation.setListener(cachedPresentation);
        return cachedPresentation;
    }

    /**
     * Construct wrapper around a {@link VideoPresentation} that waits for it to enter the
     * {@link PresentationState#PREPARED} state.
     */
    CachedVideoPresentation(@Nonnull final VideoPresentation presentation,
            @Nonnull final HandlerBasedListenerProxyFactory listenerProxyFactory,
            @Nullable final PresentationCache presentationCache,
            @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
            final boolean isPreinit,
            @Nullable final CacheMetricsReporter cacheMetricsReporter) {
        // A null presentation fails here, before any listener is attached.
        mPresentation = Preconditions.checkNotNull(presentation, "presentation");
        // Make sure we're notified so that we can return metadata back to the caller
        mPresentation.setListener(mPlaybackMetadataFuture);
        mPresentation.getPlayer().addListener(mPlaybackMetadataFuture);
        // Prepare latency runs from wrapper construction to the first onPrepared.
        mPrepareTimer = Stopwatch.createStarted();
        mPresentationCache = presentationCache;
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        mIsPreinit = isPreinit;
        // Events sent to this proxy are held until a listener is added and dispatching is started
        // in registerListenerAndReplayEvents.
        mQueuingEventListener = listenerProxyFactory.createUiProxy(VideoPresentationEventListener.class);
        mPlaybackHeartbeat = presentation.getPlaybackHeartbeatV2();
        mCacheMetricsReporter = cacheMetricsReporter;
    }

    /**
     * Convenience constructor which uses static singletons for dependencies.
     */
    CachedVideoPresentation(@Nonnull final VideoPresentation presentation, @Nullable final PresentationCache presentationCache,
            final boolean isPreinit, @Nullable final CacheMetricsReporter cacheMetricsReporter) {
        this(presentation, new HandlerBasedListenerProxyFactory(), presentationCache, PlaybackPmetMetricReporter.getInstance(), isPreinit,
                cacheMetricsReporter);
    }

    @Override
    public void onCompletion(final VideoPresentation presentation) {
        // Forwarded without the lock or a state check, so completion is passed on even if the
        // presentation never reached PREPARED.
        mQueuingEventListener.onCompletion(presentation);
    }

    @Override
    public void onError(final VideoPresentation presentation, final MediaErrorCode mediaErrorCode) {
        synchronized (mMutex) {
            // From here onStarted and onTerminated are dropped, unless a later onPrepared whose
            // timer is still running sets PREPARED again.
            mPresentationState = PresentationState.ERRORED;
            mQueuingEventListener.onError(presentation, mediaErrorCode);

            if (mPresentationCache != null) {
                // The cache is told about both outcomes so it can record preparation time.
                mPresentationCache.onPresentationPreparedOrErrored(presentation.getSpecification());
            }
        }
    }

    @Override
    public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource dataSource) {
        synchronized (mMutex) {
            // Stops a repeated onPrepared: latency is recorded and the callback delivered at most
            // once.
            if (!mPrepareTimer.isRunning()) {
                PlayerDLog.logf("CachedVideoPresentation prepare timer is no longer running. Not executing onPrepared.");
                return;
            }
            final long prepareLatency = mPrepareTimer.stop().elapsed(TimeUnit.MILLISECONDS);
            PlayerDLog.logf("CachedVideoPresentation %s took %s ms to prepare", presentation.getSpecification(), prepareLatency);

            if (mIsPreinit) {
                mPlaybackPmetMetricReporter.reportCacheOperationTimerMetric(
                        WhisperCacheMetrics.CacheOperation.PREINIT, prepareLatency);
            }

            Profiler.trigger(PlaybackMarkers.PLAYBACK_ONPREPARED,
                    PlaybackExtras.newPlaybackDataSourceExtra(dataSource));

            // The data source and state must be set before the two try calls below, because both
            // check for PREPARED.
            mPlaybackDataSource = dataSource;
            mPresentationState = PresentationState.PREPARED;

            // Starts playback only if rendering settings have already been set; otherwise
            // setRenderingSettings starts it.
            tryStartVideo();
            // Delivers onPrepared now if a listener is registered; otherwise
            // registerListenerAndReplayEvents replays it later.
            tryInvokeOnPrepared();

            if (mPresentationCache != null) {
                mPresentationCache.onPresentationPreparedOrErrored(presentation.getSpecification());
            }
            // Register the heartbeat's listener to respond to ad insertions
            if (mPlaybackHeartbeat != null && mPresentation instanceof AdEnabledVideoPresentation) {
                mPlaybackHeartbeat.setupAdListener((AdEnabledVideoPresentation)mPresentation);
            }
        }
    }

    @Override
    public void onPlaybackResourcesAvailable(final PlaybackResourcesInterface resources) {
        mQueuingEventListener.onPlaybackResourcesAvailable(resources);
    }

    @Override
    public void onStarted(final VideoPresentation presentation, final PlaybackDataSource dataSource) {
        synchronized (mMutex) {
            // Forwarded only when PREPARED, and with the stored data source rather than the
            // argument, since setRenderingSettings may have relabelled it as preinitialized.
            if (mPresentationState == PresentationState.PREPARED) {
                // data source is not null if we're prepared
                Preconditions.checkState(mPlaybackDataSource != null);
                mQueuingEventListener.onStarted(mPresentation, mPlaybackDataSource);
            }
        }
    }

    @Override
    public void onTerminated() {
        synchronized (mMutex) {
            // Termination is dropped for presentations that never prepared or that errored.
            if (mPresentationState == PresentationState.PREPARED) {
                mQueuingEventListener.onTerminated();
                // Remove the heartbeat's ad listener to drop a stale reference to the playback heartbeat.
                if (mPlaybackHeartbeat != null && mPresentation instanceof AdEnabledVideoPresentation) {
                    mPlaybackHeartbeat.removeAdListener((AdEnabledVideoPresentation)mPresentation);
                }
            }
        }
    }

    @Nonnull
    public VideoPresentation getPresentation() {
        return mPresentation;
    }

    /**
     * Set the rendering settings for this cached presentation and start it if it is prepared.
     */
    public void setRenderingSettings(final VideoRenderingSettings videoRenderingSettings) {
        synchronized (mMutex) {
            if (mPresentationState == PresentationState.PREPARED) {
                // Settings that arrive after preparation relabel the source as preinitialized:
                // DOWNLOADED becomes DOWNLOADED_PREINITIALIZED, and any other source becomes
                // STREAMING_PREINITIALIZED.
                mPlaybackDataSource = mPlaybackDataSource == PlaybackDataSource.DOWNLOADED ?
                        PlaybackDataSource.DOWNLOADED_PREINITIALIZED :
                        PlaybackDataSource.STREAMING_PREINITIALIZED;
                Profiler.trigger(PlaybackMarkers.PLAYBACK_PRE_INIT,
                        PlaybackExtras.newPlaybackDataSourceExtra(mPlaybackDataSource));
            }
            // Settings are applied in any state; tryStartVideo starts playback only if preparation
            // has already finished.
            mPresentation.setRenderingSettings(videoRenderingSettings);
            mHasRenderingSettings = true;
            tryStartVideo();
        }
    }

    /**
     * Registers a listener and replays VideoPresentationEvents.
     * <p>
     * Register a new listener and fire callbacks that have occurred on this CachedVideoPresentation.
     * <p>
     * This function is required as a {@link PresentationCache} implementation may persist
     * {@link CachedVideoPresentation} throughout the lifecycle of the process, and events need to be replayed.
     * <p>
     * <b>VideoPresentation callbacks that have occurred before registerListener is called will be retriggered
     * upon the registration.</b> Callbacks that occur afterwards will also be triggered.
     * <p>
     * This should be called only once.
     */
    public void registerListenerAndReplayEvents(final VideoPresentationEventListener listener) {
        synchronized (mMutex) {
            // A second call throws IllegalStateException, so the listener cannot be swapped
            // through this method.
            Preconditions.checkState(!mIsReplayed,
                    "Shouldn't call registerListenerAndReplayEvents more than once!");

            // Only start dispatching queued events once the listener has been registered.
            EventListenerProxy.addListener(mQueuingEventListener, listener);
            EventListenerProxy.startDispatchingEvents(mQueuingEventListener);

            // Must be set before tryInvokeOnPrepared, which checks this flag.
            mIsReplayed = true;

            // Replay onPrepared if the presentation has already been prepared
            tryInvokeOnPrepared();
        }

    }

    /**
     * @return whether this presentation failed to prepare.
     */
    public boolean isErrored() {
        synchronized (mMutex) {
            return (mPresentationState == PresentationState.ERRORED);
        }
    }

    /**
     * If we've successfully been prepared and subscribed to the presentation, trigger the onPrepared callback.
     */
    private void tryInvokeOnPrepared() {
        synchronized (mMutex) {
            // Whichever comes last, onPrepared or registerListenerAndReplayEvents, meets both
            // conditions, so the callback fires once.
            if (mPresentationState == PresentationState.PREPARED && mIsReplayed) {
                // data source is not null if we're prepared
                Preconditions.checkState(mPlaybackDataSource != null);
                mQueuingEventListener.onPrepared(mPresentation, mPlaybackDataSource);
            }
        }
    }

    /**
     * Attempts to start video playback, but do nothing if either the presentation is not yet prepared or
     * rendering settings have not yet been set.
     */
    private void tryStartVideo() {
        synchronized (mMutex) {
            // Called from both onPrepared and setRenderingSettings, so playback starts when the
            // second of the two arrives.
            if (mPresentationState == PresentationState.PREPARED && mHasRenderingSettings) {
                mPresentation.getPlayer().start();
            }
        }
    }

    /**
     * Delegates to the future attached in the constructor; the checked exceptions come from its
     * wait.
     */
    public PlaybackMetadataFuture.PlaybackMetadata getPlaybackMetadata() throws InterruptedException, ExecutionException, TimeoutException {
        return mPlaybackMetadataFuture.getPlaybackMetadata();
    }

    /**
     * Report the preinit and manifest cache state through the {@link CacheMetricsReporter}, if one is set.
     */
    public void reportCacheState() {
        if (mCacheMetricsReporter != null) {
            // Preinit metadata is reported only for preinit instances that prepared, using a local
            // relabel that leaves mPlaybackDataSource unchanged; manifest cache metadata is always
            // reported.
            if (mIsPreinit && mPresentationState == PresentationState.PREPARED) {
                final PlaybackDataSource dataSource = mPlaybackDataSource == PlaybackDataSource.DOWNLOADED ?
                        PlaybackDataSource.DOWNLOADED_PREINITIALIZED :
                        PlaybackDataSource.STREAMING_PREINITIALIZED;
                mCacheMetricsReporter.reportPreinitMetadataEvent(dataSource);
            }
            mCacheMetricsReporter.reportManifestCacheMetadataEvent();
        }
    }

    /**
     * onError moves to ERRORED from any state, and an onPrepared whose timer is still running
     * moves to PREPARED.
     */
    private enum PresentationState {
        /**
         * The presentation has not yet been prepared, but is in the process of doing so.
         */
        PREPARING,
        /**
         * The presentation has been prepared and is ready to be used
         */
        PREPARED,
        /**
         * An error has occurred and the {@link VideoPresentation} is no longer valid. It should be discarded.
         */
        ERRORED
    }
}
