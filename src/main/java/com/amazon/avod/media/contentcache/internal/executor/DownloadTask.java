/*
 * Runs one content-cache download for a Downloadable work item on the thread that calls execute.
 * execute picks the DRM and renderer schemes, gets audio/video URLs (fetched or taken from the
 * item), and builds and begins a ContentSession. It may also acquire an offline DRM license, then
 * blocks on mMonitor until a result exists. The result is write-once through setResult, which the
 * worker, the session callbacks (onDownloadComplete, onFatalError) and cancel all call: the first
 * call wins and every call wakes waiters. cancel raises mIsCancelled and aborts whichever blocking
 * stage the atomic flags show is running. Live-cache sessions may be left in LiveCache and are
 * ended later, on a ClosePlayerEvent or a fatal error.
 */
package com.amazon.avod.media.contentcache.internal.executor;

import android.text.TextUtils;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionEventListener;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.LiveWindowDuration;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturer;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestUploaderFactory;
import com.amazon.avod.content.smoothstream.manifest.acquisition.NoOpManifestCapturer;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ClosePlayerEvent;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.LiveCache;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;
import com.amazon.avod.media.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.MultiviewType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.LifecycleProfilerFactory;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.WhisperCacheMetrics;
import com.amazon.avod.qos.listeners.QoSEventManager;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.content.CacheLevel;
import com.amazon.video.sdk.content.CachePriority;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.eventbus.Subscribe;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Represents a content cache download task.
 */
class DownloadTask implements DownloadExecutorTask, ContentSessionEventListener {
    /**
     * Lock shared by execute and setResult. execute holds it for its whole body and releases it
     * only inside mMonitor.wait(), so callbacks and cancel can store a result only while the
     * worker is waiting or after it returns.
     */
    private final Object mMonitor = new Object();
    private final Downloadable mItem;
    private final ContentSessionFactory mContentSessionFactory;
    private final DrmLicenseAcquirer mLicenseAcquirer;
    private final QoSEventManagerFactory mQoSEventManagerFactory;
    private final ContentUrlFetcher mUrlFetcher;
    private final RendererSchemeController mRendererSchemeController;
    private final LiveCache mLiveCache;
    private final boolean mShouldCacheLiveContentSessions;
    private final boolean mShouldUseCacheDirectoryFileSize;
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    /**
     * Started at construction and stopped in execute, so the reported cache-operation time also
     * covers the time the task spent queued before execute ran.
     */
    private final Stopwatch mDownloadTimer;
    private final PlaybackEnvelopeValidator mPlaybackEnvelopeValidator;
    private final boolean mIsCachePriorityEnabled;
    private final boolean mGetAudioVideoUrlsThroughCache;

    /**
     * Created in execute only when the cache level is above ULTRA_DATA_SAVER; it stays null
     * otherwise, and the cleanup and cancel paths check for null.
     */
    private ContentSession mContentSession;
    private QoSEventManager mQoSEventManager;
    /** Caches result to be returned, write once, read many. */
    private DownloadExecutorTask.Result mResult;
    private String mOfflineKeyId = null;
    private TimeSpan mDurationCached = null;
    /**
     * Directory size in kilobytes taken at the start of execute; setResult subtracts it from the
     * current size to report how much the download added.
     */
    private long mStartingSizeInKiloBytes = 0;
    /**
     * Makes handleClosePlayerEvent act only on the first ClosePlayerEvent it receives.
     */
    private boolean mHasHandledClosePlayerEvent = false;
    private final boolean mShouldUseAuxCacheTTL;
    private RendererSchemeType mCachedRendererSchemeType;
    private RendererScheme mRendererScheme;
    private DrmScheme mDrmScheme;
    private PlaybackEnvelope mPlaybackEnvelope;
    private final CachePriority mCachePriority;
    private final TimeSpan mSubmissionTime;
    /**
     * Set only by cancel; execute checks it before and after each blocking stage and then waits
     * for the result instead of continuing.
     */
    private final AtomicBoolean mIsCancelled =  new AtomicBoolean(false);
    /**
     * True only across the blocking URL fetch, so cancel knows whether there is a URL request to
     * abort.
     */
    private final AtomicBoolean mIsFetchingAudioVideoUrls =  new AtomicBoolean(false);
    /**
     * True only across doLicensing, so cancel knows whether there is a DRM license request to
     * abort.
     */
    private final AtomicBoolean mIsAcquiringDrmLicense =  new AtomicBoolean(false);

    DownloadTask(@Nonnull final ContentSessionFactory sessionFactory,
                 @Nonnull final Downloadable workItem,
                 @Nonnull final DrmLicenseAcquirer licenseAcquirer,
                 @Nonnull final QoSEventManagerFactory qosEventManagerFactory,
                 @Nonnull final ContentUrlFetcher urlFetcher,
                 @Nonnull final RendererSchemeController rendererSchemeController,
                 @Nonnull final LiveCache addToCache,
                 final boolean shouldCacheLiveContentSessions,
                 final boolean shouldUseCacheDirectoryFileSize,
                 final boolean shouldUseAuxCacheTTL,
                 @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
                 @Nonnull final PlaybackEnvelopeValidator playbackEnvelopeValidator,
                 final boolean isCachePriorityEnabled,
                 final boolean getAudioVideoUrlsThroughCache) {
        // The work item is later cast to WritableCacheRecord, so any Downloadable passed here must
        // also implement that type or construction fails with a ClassCastException.
        mContentSessionFactory = Preconditions.checkNotNull(sessionFactory, "sessionFactory");
        mItem = Preconditions.checkNotNull(workItem, "workItem");
        mLicenseAcquirer = Preconditions.checkNotNull(licenseAcquirer, "licenseAcquirer");
        mQoSEventManagerFactory = Preconditions.checkNotNull(qosEventManagerFactory, "qosEventManagerFactory");
        mUrlFetcher = Preconditions.checkNotNull(urlFetcher, "urlFetcher");
        mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        mLiveCache = Preconditions.checkNotNull(addToCache, "liveCache");
        mShouldCacheLiveContentSessions = shouldCacheLiveContentSessions;
        mShouldUseCacheDirectoryFileSize = shouldUseCacheDirectoryFileSize;
        mShouldUseAuxCacheTTL = shouldUseAuxCacheTTL;
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        mDownloadTimer = Stopwatch.createStarted();
        mPlaybackEnvelopeValidator = Preconditions.checkNotNull(playbackEnvelopeValidator, "playbackEnvelopeValidator");
        mIsCachePriorityEnabled = isCachePriorityEnabled;
        mGetAudioVideoUrlsThroughCache = getAudioVideoUrlsThroughCache;
        // Set the cache priority based on the enclosing work item that created this task
        CachePriority cachePriority = ((WritableCacheRecord) mItem).getCachePriority();
        // A record without a priority gets MEDIUM.
        mCachePriority = cachePriority == null ? CachePriority.MEDIUM : cachePriority;
        // Set the submission time based on the enclosing work item that created this task
        TimeSpan requestSubmissionTime = ((WritableCacheRecord) mItem).getRequestSubmissionTime();
        // A record without a submission time gets the time this task was constructed.
        mSubmissionTime = requestSubmissionTime == null ? TimeSpan.now() : requestSubmissionTime;
    }

    /**
     * Convenience constructor: it wraps drmSystem in a new DrmLicenseAcquirer and reads every
     * feature flag from the CacheConfig and SmoothStreamingPlaybackConfig singletons.
     */
    public DownloadTask(@Nonnull final BaseDrmSystem drmSystem,
                        @Nonnull final ContentSessionFactory sessionFactory,
                        @Nonnull final Downloadable workItem,
                        @Nonnull final QoSEventManagerFactory qosEventManagerFactory,
                        @Nonnull final ContentUrlFetcher urlFetcher,
                        @Nonnull final RendererSchemeController rendererSchemeController,
                        @Nonnull final LiveCache liveCache) {
        this(sessionFactory, workItem, new DrmLicenseAcquirer(drmSystem), qosEventManagerFactory,
                urlFetcher, rendererSchemeController, liveCache,
                CacheConfig.INSTANCE.shouldCacheLiveContentSessions(),
                CacheConfig.INSTANCE.shouldUseCacheDirectoryFileSize(),
                CacheConfig.INSTANCE.shouldUseAuxCacheTTL(),
                PlaybackPmetMetricReporter.getInstance(),
                MediaSystemSharedDependencies.getInstance().getPlaybackEnvelopeValidator(),
                SmoothStreamingPlaybackConfig.INSTANCE.isCachePriorityEnabled(),
                SmoothStreamingPlaybackConfig.INSTANCE.getAudioVideoUrlsThroughCache());
    }

    /**
     * Begins downloading the content for the underlying DownloadTask.
     *
     * @return Result immutable state of the result of the call to execute, includes an optional
     * reference to the ContentSession.
     */
    @Override
    @Nonnull
    public DownloadExecutorTask.Result execute() {
        // Holding the monitor for the whole method makes the checks of mResult and the waits below
        // consistent with setResult, which locks the same monitor.
        synchronized (mMonitor) {
            // If the download task is cancelled, wait for the result and return it
            if (mIsCancelled.get()) {
                 // cancel raises the flag before it stores its QUEUED result, so the result may
                 // not exist yet; the wait covers that gap.
                 return waitForResultOnCancellation();
            }
            VideoSpecification videoSpecification = mItem.getSpecification();
            mQoSEventManager = mQoSEventManagerFactory.newQoSEventManager(videoSpecification, mItem.getSessionContext());

            // LIVE_CACHE sessions always cache at MAX, and so does a record with no level; for
            // example, a CONTENT_CACHE record at BALANCED keeps BALANCED.
            final CacheLevel cacheLevel = (mItem.getSessionType() == ContentSessionType.LIVE_CACHE
                                           || ((WritableCacheRecord) mItem).getCacheLevel() == null)
                                          ? CacheLevel.MAX : ((WritableCacheRecord) mItem).getCacheLevel();

            // The controller's scheme supplies the DRM scheme and renderer type only where the
            // work item leaves them null; values set on the item take precedence.
            mRendererScheme = mRendererSchemeController.getRendererScheme(null, null);

            if (mItem.getDrmScheme() == null) {
                mDrmScheme = mRendererScheme.getDrmFramework().getCurrentDrmScheme();
            } else {
                mDrmScheme = mItem.getDrmScheme();
            }

            if (mItem.getRendererSchemeType() == null) {
                mCachedRendererSchemeType = mRendererScheme.getSchemeType();
            } else {
                mCachedRendererSchemeType = mItem.getRendererSchemeType();
            }

            // Baseline for the size delta that setResult reports.
            mStartingSizeInKiloBytes = getCacheDirectoryFileInKiloBytes();

            // Either make a synchronous call to get the content urls, or use the ones provided.
            AudioVideoUrls audioVideoUrls;
            // URLs are fetched only when the item has none; supplied URLs skip envelope validation
            // and the fetch.
            if (mItem.getAudioVideoUrls() == null) {
                try {
                    // A validation failure is rethrown as a ContentException so that the catch
                    // below handles it like a failed fetch.
                    if (videoSpecification.getPlaybackEnvelope() != null) {
                        try {
                            mPlaybackEnvelope = mPlaybackEnvelopeValidator.validate(videoSpecification.getPlaybackEnvelope());
                        } catch (final PlaybackEnvelopeValidator.PlaybackEnvelopeValidationException e) {
                            throw new ContentException(ContentException.ContentError.PLAYBACK_ENVELOPE_REFRESH_ERROR, e.getErrorMessage());
                        }
                    }

                    // mPlaybackEnvelope stays null when the specification has no envelope, and the
                    // specification is then used unchanged.
                    if (mPlaybackEnvelope != null) {
                        videoSpecification = VideoSpecification
                                .newBuilder(videoSpecification)
                                .setPlaybackEnvelope(mPlaybackEnvelope)
                                .build();
                    }

                    // The flag is raised just before the blocking call so that cancel can abort
                    // the request while it is in flight.
                    mIsFetchingAudioVideoUrls.set(true);
                    audioVideoUrls = mGetAudioVideoUrlsThroughCache
                            ? mUrlFetcher.getAudioVideoUrlsThroughCache(videoSpecification,  mItem.getSessionContext(),  mItem.getSessionType())
                            : mUrlFetcher
                                    .getAudioVideoUrls(videoSpecification, mItem.getSessionContext(), mItem.getSessionType(),
                                            null, mQoSEventManager.getPlaybackEventReporter(), mCachedRendererSchemeType, mRendererScheme,
                                            false);
                    mIsFetchingAudioVideoUrls.set(false);
                } catch (final ContentException e) {
                    // On cancellation, a ContentException will be thrown but we don't want to handle it
                    if (mIsCancelled.get()) {
                        return waitForResultOnCancellation();
                    }
                    // Load-shed and not-owned errors map to NOT_DOWNLOADABLE and every other error
                    // maps to ERRORED; both are non-retryable, so no session is attached.
                    setResult(e.getErrorCode() == ContentException.ContentError.SERVICE_CALL_LOAD_SHED ||
                            e.getErrorCode() == ContentException.ContentError.DOWNLOAD_NOT_OWNED ?
                            Downloadable.DownloadableState.NOT_DOWNLOADABLE : Downloadable.DownloadableState.ERRORED, false);
                    mQoSEventManager.reportErrorFetchingContentUrls(e, true);
                    return mResult;
                }
            } else {
                audioVideoUrls = mItem.getAudioVideoUrls();
            }

            PlayerDLog.logf("Starting download ContentSession for %s", videoSpecification);
            // Only the first content URL is checked. A non-DASH URL combined with Widevine falls
            // back to PlayReady before the session is created.
            if (!ContentUrl.isDashUrl(audioVideoUrls.getContentUrls().get(0)) && (mDrmScheme == DrmScheme.WIDEVINE)){
                PlayerDLog.warnf("Cannot use Widevine DrmScheme without DASH, reverting to PlayReady!");
                mDrmScheme = DrmScheme.PLAYREADY;
            }
            // A live window and a ClosePlayerEvent subscription exist only for LIVE_CACHE, so
            // handleClosePlayerEvent is reached only by live-cache tasks.
            final LiveWindowDuration liveWindowDuration = ((mItem.getSessionType() == ContentSessionType.LIVE_CACHE)
                    ? new LiveWindowDuration() : null);
            final ContentManagementEventBus liveOfflineEventBus = new ContentManagementEventBus();
            if (mItem.getSessionType() == ContentSessionType.LIVE_CACHE) {
                liveOfflineEventBus.registerEventBusHandler(this);
            }
            // Manifests are captured and uploaded only for live streams; other streams get a
            // capturer that does nothing.
            final ManifestCapturerInterface capturer = videoSpecification.isLiveStream() ?
                    new ManifestCapturer(new ManifestUploaderFactory().createManifestUploader(), videoSpecification) : new NoOpManifestCapturer();
            // At ULTRA_DATA_SAVER or lower no ContentSession is created, and execute goes straight
            // to the wait and completion steps below.
            if (cacheLevel.getLevel() > CacheLevel.ULTRA_DATA_SAVER.getLevel()) {
                final MediaEventContext mediaEventContext = MediaEventContext.Companion.createMediaEventContext(mItem.getSpecification().getTitleId(),
                        mItem.getSpecification().getMultiviewType() != MultiviewType.NONE, mItem.getSpecification().isTrailer());
                final CacheMetricsReporter cacheMetricsReporter = new CacheMetricsReporter(
                        AloysiusReportingExtensions.getInstance().getAloysiusCustomMetadataReporter(mediaEventContext));
                mContentSession = mContentSessionFactory.newContentSession(videoSpecification, mItem.getStoragePath(), mItem.getSessionType(),
                        audioVideoUrls, mDrmScheme, mCachedRendererSchemeType, LifecycleProfilerFactory.createLifecycleProfiler(false),
                        liveWindowDuration, null,

                        liveOfflineEventBus, mQoSEventManager.getPlaybackEventReporter(), capturer, cacheLevel, false,
                        cacheMetricsReporter);

                /*
                Skip caching when ads are inserted in the manifest and the aux cache TTL is not used.
                 */
                if (mItem.getSessionType() == ContentSessionType.CONTENT_CACHE && mContentSession.getAudioVideoUrls() != null && !TextUtils.isEmpty(mContentSession.getAudioVideoUrls().getAuxCacheKey())
                    && !mShouldUseAuxCacheTTL) {
                    PlayerDLog.logf("Ads are inserted in manifest during " +
                            "ServerInsertedPlaybackSession."
                            + "Returning early without caching. AuxCacheKey:%s", mContentSession.getAudioVideoUrls().getAuxCacheKey());
                    setResult(Downloadable.DownloadableState.DELETE_IMMEDIATELY, false);
                    return mResult;
                }
                // Registering as listener routes onDownloadComplete and onFatalError to setResult,
                // which ends the wait below.
                mContentSession.setListener(this);
                // QoS listeners are bound before the content session begins
                mQoSEventManager.bindListeners(mContentSession, mItem.getSessionType());
                mQoSEventManager.setContentSessionType(this.mItem.getSessionType());
                mQoSEventManager.setAudioLanguage(AudioTrackUtils.getDefaultLanguageCode(videoSpecification.getAudioTrackIds(),
                        audioVideoUrls.getAudioTrackMetadataList()));

                // Last check before begin(). Once begin() is running, cancel stops it through
                // haltBegin when isBeginInProgress is true.
                if (mIsCancelled.get()) {
                    return waitForResultOnCancellation();
                }
                // Stays false until the session has begun and been accepted, so a MediaException
                // thrown earlier produces a non-retryable ERRORED result with no session.
                boolean retryable = false;
                try {
                    mContentSession.begin();
                    if (!mIsCancelled.get()) {
                        if (mContentSession.isActive()) {
                            // A session rejected by the LiveCache is ended and the task fails.
                            if (mItem.getSessionType() == ContentSessionType.LIVE_CACHE && mShouldCacheLiveContentSessions
                                    && !mLiveCache.addToCache(mItem.getSpecification(), mContentSession)) {
                                final String message = String.format(Locale.US,
                                        "Content session for %s rejected by LiveCache.addToCache(), already cached or prepared.",
                                        mItem.getSpecification().getTitleId());
                                PlayerDLog.warnf(/* format */ message);
                                mContentSession.end(true);
                                throw new ContentException(ContentException.ContentError.SESSION_BEGIN_FAILED, /* detailMessage */ message);
                            }
                            // From here a failure is retryable, so setResult hands the begun
                            // session back in the result.
                            retryable = true;
                            // Captured before licensing so that any result set from now on,
                            // including one set by a callback, carries the duration and the item's
                            // offline key.
                            mDurationCached = mContentSession.getContext().getDuration();
                            mOfflineKeyId = mItem.getOfflineKeyId();

                            // Licensing runs only at BALANCED or above and only for licensable
                            // items; the key it returns replaces the item's key.
                            if (cacheLevel.getLevel() >= CacheLevel.BALANCED.getLevel() && mItem.isLicensable()) {
                                mIsAcquiringDrmLicense.set(true);
                                mOfflineKeyId = mLicenseAcquirer.doLicensing(
                                        mContentSession,
                                        mItem.getSessionContext(),
                                        mDrmScheme,
                                        mCachedRendererSchemeType,
                                        mOfflineKeyId,
                                        mPlaybackEnvelope == null ? videoSpecification.getPlaybackEnvelope() : mPlaybackEnvelope,
                                        false);
                                mIsAcquiringDrmLicense.set(false);
                                if (mIsCancelled.get()) {
                                    return waitForResultOnCancellation();
                                }
                            }
                            // A live-cache task counts as complete once begin succeeds, which ends
                            // the wait below without any download-complete callback.
                            if (mItem.getSessionType() == ContentSessionType.LIVE_CACHE) {
                                setResult(Downloadable.DownloadableState.COMPLETED, true);
                            }
                        } else {
                            // begin() returned but left the session inactive; this is treated as a
                            // failure and surfaces as ERRORED through the catch below.
                            PlayerDLog.warnf("Content session begin() failed, interrupting cache task.");
                            throw new ContentException(ContentException.ContentError.SESSION_BEGIN_FAILED,
                                    "Content session begin() failed, interrupting cache task.");
                        }
                    } /* !mIsCancelled.get()) */
                    else {
                        // Cancelled while begin() was running, for example after haltBegin.
                        retryable = false;
                        return waitForResultOnCancellation();
                    }
                } catch (final MediaException ex) {
                    // retryable tells how far execute got: false before the session was accepted,
                    // true after, which also decides whether the session goes into the result.
                    setResult(Downloadable.DownloadableState.ERRORED, retryable);
                }
            } /* Begin work on content cache to cacheLevel > ULTRA_DATA_SAVER */

            //Suspend worker until onDownloadComplete or onFatalError is fired by ContentSession.
            if (cacheLevel.getLevel() > CacheLevel.BALANCED.getLevel()) {
                // The loop covers spurious wakeups. wait releases mMonitor, so a callback or
                // cancel can call setResult meanwhile; an interrupt stores a retryable ERRORED
                // result, which also ends the loop.
                while (mResult == null) {
                    try {
                        mMonitor.wait();
                    } catch (final InterruptedException ex) {
                        setResult(Downloadable.DownloadableState.ERRORED, true);
                    }
                }
            }

            // Always releases the QoS listeners. The session itself is ended only if it is still
            // active and not being kept for the live cache.
            endContentSessionIfNeeded();

            // Elapsed time since construction, queue time included.
            mPlaybackPmetMetricReporter.reportCacheOperationTimerMetric(WhisperCacheMetrics.CacheOperation.CONTENT_CACHE,
                    mDownloadTimer.stop().elapsed(TimeUnit.MILLISECONDS));

            // At BALANCED or below, download complete is not expected.
            // Setting the result on this worker thread to capture the offlineKeyId in the result.
            if (cacheLevel.getLevel() <= CacheLevel.BALANCED.getLevel()) {
                // setResult ignores this when a result already exists, so an earlier ERRORED or
                // QUEUED state stands.
                setResult(Downloadable.DownloadableState.COMPLETED, true);
            }

            // Attaches the offline key from the field, which licensing may have replaced after the
            // result was first stored.
            return mResult.updateOfflineKeyId(Optional.fromNullable(mOfflineKeyId));
        }
    }

    /**
     * Detaches this task and may end the session. Both execute exits and the cancellation path run
     * it while holding mMonitor.
     */
    private void endContentSessionIfNeeded() {
        if (mQoSEventManager != null) {
            mQoSEventManager.releaseListeners();
        }
        if (null != mContentSession && mContentSession.isActive()) {
            // Detach this task as the session listener before the session is possibly ended.
            mContentSession.setListener(null);
            if (this.shouldEndCachedContentSession()) {
                mContentSession.end(true);
            }
        }
    }

    @Nonnull
    private DownloadExecutorTask.Result waitForResultOnCancellation() {
        while (mResult == null) {
            try {
                PlayerDLog.warnf("DownloadTask has been cancelled. Exiting Now.");
                mMonitor.wait();
            } catch (final InterruptedException ex) {
                setResult(Downloadable.DownloadableState.ERRORED, false);
            }
        }
        endContentSessionIfNeeded();
        return mResult;
    }

    /**
     * Progress callbacks are ignored; only completion and fatal errors affect the result.
     */
    @Override
    public void onDownloadStart(final long totalDownloadSizeBytes) {}

    @Override
    public void onContentMetadataAcquired(@Nonnull final String contentMetadata) {}

    @Override
    public void onContentFragmentDownloaded(@Nonnull final SampleType sampleType, final long downloadOffsetBytes,
            final long fragmentSizeBytes) {}

    /**
     * Returns zero when directory sizing is disabled, which makes every reported delta zero.
     */
    private long getCacheDirectoryFileInKiloBytes() {
        return mShouldUseCacheDirectoryFileSize
                ? (long) DataUnit.BYTES.toKiloBytes(DiskUtils.getSizeRecursiveInBytes(mItem.getStoragePath()))
                : 0;
    }

    /**
     * Receives events only from the event bus that execute registers for LIVE_CACHE sessions.
     * Repeated events are ignored after the first live session is torn down.
     */
    @Subscribe
    public void handleClosePlayerEvent(@Nonnull final ClosePlayerEvent closePlayerEvent) {
        Preconditions.checkNotNull(closePlayerEvent, "closePlayerEvent");
        if (mHasHandledClosePlayerEvent) {
            return;
        }
        mHasHandledClosePlayerEvent = true;
        cleanupCachedLiveContentSession();
    }

    /**
     * A cancelled task always ends its session. A live-cache session is kept when live caching is
     * enabled, because LiveCache now holds it, and every other session is ended.
     */
    private boolean shouldEndCachedContentSession() {
        if (mIsCancelled.get()) {
            return true;
        }
        if (mItem.getSessionType() == ContentSessionType.LIVE_CACHE && mShouldCacheLiveContentSessions) {
            PlayerDLog.logf("Not terminating content session for live cache title %s", mItem.getSpecification().getTitleId());
            return false;
        }
        return true;
    }

    /**
     * Ignored; eligibility for auxiliary files does not affect this task.
     */
    @Override
    public void onAuxiliaryDownloadEligibilityStateChanged(final boolean canDownloadAuxiliaryFiles) {}

    /**
     * Ignored; the session's end is handled through endContentSessionIfNeeded and the cleanup
     * paths.
     */
    @Override
    public void onSessionEnding() {}

    /**
     * The abort calls run without mMonitor, so they can interrupt a blocking call made by execute.
     * The final setResult locks mMonitor and therefore waits until execute is waiting or has
     * returned. A result already stored is kept, and QUEUED applies only when there is none.
     */
    @Override
    public void cancel(final boolean checkAlreadyRunning) {

        // Aborting a running task is done only when cache priority is enabled and the caller asks
        // for it; otherwise cancel only tries to store QUEUED.
        if (mIsCachePriorityEnabled && checkAlreadyRunning) {
            PlayerDLog.warnf("Cancelling in progress DownloadTask for %s", mItem.getSpecification().getTitleId());
            mIsCancelled.set(true);

            // Cancel url request if running
            if (mIsFetchingAudioVideoUrls.get()
                    && mRendererScheme != null
                    && mQoSEventManager != null
                    && mCachedRendererSchemeType != null) {
                mUrlFetcher.cancelAudioVideoUrlsRequest(mItem.getSpecification(), mItem.getSessionContext(),
                        mItem.getSessionType(), mRendererScheme,
                        mQoSEventManager.getPlaybackEventReporter(), null,
                        mCachedRendererSchemeType, mGetAudioVideoUrlsThroughCache);
            }

            // Cancel content session if running
            if (mContentSession != null && mContentSession.isBeginInProgress()) {
                // Stops a begin() in progress; execute then sees the cancelled flag after begin()
                // returns.
                mContentSession.haltBegin();
            }

            // Cancel drm interrupting license call
            if (mIsAcquiringDrmLicense.get()
                    && mContentSession != null
                    && mDrmScheme != null
                    && mCachedRendererSchemeType != null) {
                // Passes the current offline key and the same envelope that execute gave to
                // doLicensing, so the request being aborted is matched.
                mLicenseAcquirer.cancelDrmRequest(mContentSession, mItem.getSessionContext(), mDrmScheme, mCachedRendererSchemeType, mOfflineKeyId,
                        mPlaybackEnvelope == null ? mItem.getSpecification().getPlaybackEnvelope() : mPlaybackEnvelope, mContentSession.getPlaybackSessionToken());
            }

        }

        setResult(Downloadable.DownloadableState.QUEUED, false);
    }

    @Nonnull
    @Override
    public CachePriority getCachePriority() {
        // Fixed at construction: the record's priority, or MEDIUM.
        return mCachePriority;
    }

    @Nonnull
    @Override
    public TimeSpan getRequestSubmissionTime() {
        // Fixed at construction: the record's submission time, or the construction time.
        return mSubmissionTime;
    }

    @Override
    public void onFatalError(@Nonnull final ContentException fatalError) {
        // Retryable, so the session is handed back when this is the first result. A live-cache
        // session is also popped and ended, because endContentSessionIfNeeded keeps such sessions.
        setResult(Downloadable.DownloadableState.ERRORED, true);
        cleanupCachedLiveContentSession();
    }

    private void cleanupCachedLiveContentSession() {
        // Does nothing unless live caching applies. The session is looked up by specification, and
        // this task is unregistered from its events before the session is ended, so no further
        // ClosePlayerEvent reaches it.
        if (mItem.getSessionType() == ContentSessionType.LIVE_CACHE && mShouldCacheLiveContentSessions) {
            final ContentSession cachedContentSession = mLiveCache.popFromCache(mItem.getSpecification());
            if (cachedContentSession != null) {
                cachedContentSession.getEventDispatcher().unregisterEventBusHandler(this);
                PlayerDLog.logf("Shutting down LIVE_CACHE ContentSession for title: %s", mItem.getSpecification().getTitleId());
                cachedContentSession.end(true);
            }
        }
    }

    @Override
    public void onDownloadComplete() {
        // Retryable, so the finished session is handed back with the result.
        setResult(Downloadable.DownloadableState.COMPLETED, true);
    }

    private void setResult(@Nonnull final Downloadable.DownloadableState state, final boolean retryable) {
        synchronized (mMonitor) {
            // Write-once: later calls leave the stored result alone but still notify, so waiters
            // re-check.
            if (mResult == null) {
                // Only pass the session when the caller asks for it.
                final ContentSession session = retryable ? mContentSession : null;
                final TimeSpan durationCached = mDurationCached;
                final long currentTime = getCacheDirectoryFileInKiloBytes();
                // Guard against the cache directory shrinking below its starting size during the download.
                final long cacheDeltaKilobytes = Math.max(currentTime - mStartingSizeInKiloBytes, 0);
                mResult = new DownloadExecutorTask.Result(state, session, Optional.fromNullable(mOfflineKeyId),
                        durationCached, cacheDeltaKilobytes);
            }
            // Wakes execute or waitForResultOnCancellation, which loop until mResult is set.
            mMonitor.notifyAll();
        }
    }
}
