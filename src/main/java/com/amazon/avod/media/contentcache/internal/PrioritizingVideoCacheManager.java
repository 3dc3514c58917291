/*
 * Keeps the persistent table of cache records that drives background video caching, and serves as
 * the work queue the download executor pulls from. Callers add or refresh records through
 * cacheTitle and cacheTitleList, look them up for playback through queryFor, and mark them for
 * removal through evict. The executor calls getNextItem to pick the next record to delete or
 * download, and reports progress back through updateItem. A reentrant read-write lock guards the
 * record lookups and updates, and a scheduled executor (one thread in the injected setup) runs the
 * startup clear, the periodic TTL expiry checks, deferred retries of throttled requests and
 * evictions found during lookups. Admittance, queueing and retry policies decide whether a queued
 * record may download now, what state a new request starts in, and whether a failed record is
 * tried again.
 */
package com.amazon.avod.media.contentcache.internal;

import android.content.Context;
import android.net.http.HttpResponseCache;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.storage.CardCache;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.CuepointPlaylistTransformer;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.core.Framework;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.download.Downloadable.DownloadableState;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.contentcache.db.DBCachedContentPersistence;
import com.amazon.avod.media.contentcache.internal.admittance.AdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.AdmittancePolicyResult;
import com.amazon.avod.media.contentcache.internal.admittance.BackgroundCacheRequestAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.BooleanAndAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.DiskSpaceMonitoringAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.ForegroundApplicationAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.LiveCacheAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.admittance.RecordCountingAdmittancePolicy;
import com.amazon.avod.media.contentcache.internal.executor.DownloadExecutor;
import com.amazon.avod.media.contentcache.internal.executor.DownloadQueue;
import com.amazon.avod.media.contentcache.internal.queueing.DefaultQueueingPolicy;
import com.amazon.avod.media.contentcache.internal.queueing.QueueingPolicy;
import com.amazon.avod.media.contentcache.internal.retry.AttemptBasedRetryPolicy;
import com.amazon.avod.media.contentcache.internal.retry.RetryPolicy;
import com.amazon.avod.media.downloadservice.internal.DownloadServiceConfig;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.perf.DownloadMarkers;
import com.amazon.avod.perf.PlaybackExtras;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.perf.config.PlaybackPerfConfig;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.WhisperCacheMetrics;
import com.amazon.avod.qahooks.CacheRecordLogger;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.amazon.avod.qos.reporter.internal.StandaloneEventReporter;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.content.CacheLevel;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.base.Ticker;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Implementation of the {@link VideoCacheManager} interface.
 */
@Singleton
public class PrioritizingVideoCacheManager implements VideoCacheManager, DownloadQueue {
    private static final String DOWNLOAD_EXECUTOR_NAME = "PVCMDownloadExecutor";
    private static final String CACHE_EXPIRY_EXECUTOR_NAME = "PVCMCacheExpiryExecutor";

    /**
     * Guards the record lookups and updates done by the public and queue methods. It is reentrant,
     * so a method already holding the write lock (getNextItem, checkForExpiredRecords) can call
     * evict, updateItem or getNextItem again. A thread holding the read lock cannot upgrade to the
     * write lock, so the read lock must be released before the write lock is taken.
     */
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

    /**
     * Used only to build readable timestamps for eviction log lines and metric notes, always
     * formatted in the US locale whatever the device settings.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * True while a deferred refresh of the download executor is scheduled.
     * scheduleDeferredExecution flips it from false to true so only one such task is pending, and
     * mDelayCacheExecutionRunnable resets it after running.
     */
    private final AtomicBoolean mCacheDelayedTaskSet = new AtomicBoolean(false);

    private final ScheduledExecutorService mExecutor;

    /**
     * These config switches are read once in the constructor, so later changes to CacheConfig do
     * not affect an existing instance.
     */
    private final boolean mIsRecordExpiryValidationEnabled;
    private final boolean mIsEPrivacyConsentValidationEnabled;
    private final boolean mShareOfflineKeyId;
    private final boolean mShouldAllowEvictionDuringPlayback;
    private final boolean mIsValidateRecordStateEnabled;

    private final QueueingPolicy mQueueingPolicy;
    private final AdmittancePolicy mAdmittancePolicy;
    private final RetryPolicy mRetryPolicy;

    private final PlaybackNativeLibrariesLoader mLibrariesLoader;
    private final CacheConfig mConfig;
    private final CachedContentPersistence mPersistence;
    private final JitterCacheConfig mJitterCacheConfig;
    private final Random mRandom;
    /**
     * Measures the time since the last cache metrics report. It runs on the injected ticker and
     * also serves as the monitor for tryReportCacheMetrics.
     */
    private final Stopwatch mStopwatch;
    private final ContentStore mContentStore;
    private final DownloadExecutor mDownloadExecutor;
    private final LiveCache mLiveCache;
    private final boolean mIsCachePriorityEnabled;
    private final CardCache mCardCache;
    private final AuxiliaryCardsConfig mAuxiliaryCardsConfig;
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;
    private final Context mAppContext;
    private final PlaybackPmetMetricReporter mPlaybackPmetMetricReporter;
    private final BaseDrmSystem mBaseDrmSystem;

    /**
     * Profiler traces that span the time each lock is held. Each is set when its lock is taken,
     * then ended and cleared when the lock is released.
     */
    @SuppressWarnings("PMD.AvoidThreadGroup")
    private TraceKey mWriteLockTraceKey = null;
    @SuppressWarnings("PMD.AvoidThreadGroup")
    private TraceKey mReadLockTraceKey = null;

    /**
     * Sends cache status reports and eviction events as QoS metrics.
     */
    private final StandaloneEventReporter mStandaloneEventReporter;

    /**
     * Runs once at startup when the config asks for it. The finally block records the internal
     * config version even when clearCache throws.
     */
    final Runnable mClearCacheOnStartupRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                clearCache();
            } finally {
                mConfig.updateClearCacheInternalConfigVersion();
            }
        }
    };

    // Checks VOD records for expiry and reschedules itself.
    final Runnable mVodExpiredRecordCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkForExpiredRecords(ContentSessionType.CONTENT_CACHE);
            // The next run is scheduled only after the check returns. Runs are therefore spaced by
            // the configured frequency, measured from the end of the previous check rather than
            // its start.
            final long delayInMs = mConfig.getExpirationCheckFrequency().getTotalMilliseconds();
            mExecutor.schedule(this, delayInMs, TimeUnit.MILLISECONDS);
        }
    };

    // Checks live records for expiry and reschedules itself.
    final Runnable mLiveExpiredRecordCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkForExpiredRecords(ContentSessionType.LIVE_CACHE);
            // Uses the live check frequency. This loop starts only when the constructor finds
            // periodic live checks enabled.
            final long delayInMs = mConfig.getLiveExpirationCheckFrequency().getTotalMilliseconds();
            mExecutor.schedule(this, delayInMs, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Takes every collaborator directly; the other constructors end up here with production
     * defaults. Null checks cover the parameters marked Nonnull plus the download executor.
     * cardCache may be null, and the remaining parameters are stored as given.
     */
    @SuppressWarnings("checkstyle:linelength")
    PrioritizingVideoCacheManager(
            final DownloadExecutor downloadExecutor,
            final CachedContentPersistence persistence,
            final CacheConfig config,
            final JitterCacheConfig jitterCacheConfig,
            final ContentStore contentStore,
            @Nonnull final AuxiliaryCardsConfig auxiliaryCardsConfig,
            @Nullable final CardCache cardCache,
            final QueueingPolicy queueingPolicy,
            final AdmittancePolicy admittancePolicy,
            final RetryPolicy retryPolicy,
            final ScheduledExecutorService executor,
            final StandaloneEventReporter standaloneEventReporter,
            final PlaybackNativeLibrariesLoader libraryLoader,
            final Random random,
            @Nonnull final Ticker ticker,
            @Nonnull final LiveCache liveCache,
            @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig,
            final boolean httpResponseCacheEnabled,
            final int httpResponseCacheSizeInMB,
            final boolean okHttpForDownloadServiceEnabled,
            @Nonnull final Context appContext,
            @Nonnull final PlaybackPmetMetricReporter playbackPmetMetricReporter,
            @Nonnull final BaseDrmSystem baseDrmSystem) {
        mPersistence = persistence;
        mQueueingPolicy = queueingPolicy;
        mAdmittancePolicy = admittancePolicy;
        mRetryPolicy = retryPolicy;
        mConfig = config;
        mJitterCacheConfig = jitterCacheConfig;
        mContentStore = contentStore;

        mAuxiliaryCardsConfig = Preconditions.checkNotNull(auxiliaryCardsConfig, "auxiliaryCardsConfig");
        mCardCache = cardCache;

        mStandaloneEventReporter = standaloneEventReporter;
        mExecutor = executor;

        mIsRecordExpiryValidationEnabled = mConfig.isRecordExpiryValidationEnabled();
        mIsEPrivacyConsentValidationEnabled = mConfig.isEPrivacyConsentValidationEnabled();
        mShareOfflineKeyId = mConfig.getShareOfflineKeyId();
        mShouldAllowEvictionDuringPlayback = mConfig.shouldAllowEvictionDuringPlayback();
        mIsValidateRecordStateEnabled = mConfig.isValidateRecordStateEnabled();

        mLibrariesLoader = libraryLoader;
        mRandom = random;
        // The stopwatch stays unstarted until the first tryReportCacheMetrics call, which reports
        // at once and starts the interval.
        mStopwatch = Stopwatch.createUnstarted(ticker);
        mLiveCache = Preconditions.checkNotNull(liveCache, "liveCache");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(smoothStreamingPlaybackConfig, "smoothStreamingPlaybackConfig");
        mAppContext = Preconditions.checkNotNull(appContext, "appContext");
        mPlaybackPmetMetricReporter = Preconditions.checkNotNull(playbackPmetMetricReporter, "playbackPmetMetricReporter");
        mBaseDrmSystem = Preconditions.checkNotNull(baseDrmSystem, "baseDrmSystem");

        mDownloadExecutor = Preconditions.checkNotNull(downloadExecutor, "downloadExecutor");
        // Hands this object to the executor as its DownloadQueue. From here on the executor may
        // call getNextItem and updateItem.
        mDownloadExecutor.start(this);

        // The platform HttpResponseCache is installed only when response caching is enabled and
        // downloads do not go through OkHttp.
        if (httpResponseCacheEnabled && !okHttpForDownloadServiceEnabled) {
            installHttpResponseCache(httpResponseCacheSizeInMB);
        }

        mIsCachePriorityEnabled = mSmoothStreamingPlaybackConfig.isCachePriorityEnabled();

        // The startup clear is queued with no delay rather than run inline, so construction does
        // not wait for the cache to be deleted.
        if (mConfig.shouldClearCacheOnStartup()) {
            executor.schedule(mClearCacheOnStartupRunnable, 0L, TimeUnit.MILLISECONDS);
        }

        // Starts the self-rescheduling VOD expiry loop immediately. The live loop starts only when
        // the config enables it.
        executor.schedule(mVodExpiredRecordCheckRunnable, 0L, TimeUnit.MILLISECONDS);

        if (mConfig.isLiveCachePeriodicExpiryCheckEnabled()) {
            executor.schedule(mLiveExpiredRecordCheckRunnable, 0L, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressWarnings({"unused", "checkstyle:linelength"})
    @Inject
    public PrioritizingVideoCacheManager(final BaseDrmSystem baseDrmSystem,
                                         final Context context,
                                         final ContentSessionFactory contentSessionFactory,
                                         final FileSystem fileSystem,
                                         final ContentStore contentStore,
                                         final QoSEventManagerFactory qosEventManagerFactory,
                                         final ContentUrlFetcher contentUrlFetcher,
                                         final QosEventReporterFactory qosEventReporterFactory,
                                         final PlaybackNativeLibrariesLoader libraryLoader,
                                         final RendererSchemeController rendererSchemeController,
                                         final ClientCacheConfig clientCacheConfig) {
        // Supplies the singleton configs, a database-backed persistence and the shared LiveCache.
        // The eviction reporter's name carries a random UUID, so each manager instance reports
        // under its own name.
        this(
                contentStore,
                fileSystem,
                baseDrmSystem,
                contentSessionFactory,
                qosEventManagerFactory,
                contentUrlFetcher,
                rendererSchemeController,
                CacheConfig.INSTANCE,
                JitterCacheConfig.INSTANCE,
                new DBCachedContentPersistence(context),
                context,
                qosEventReporterFactory.newStandaloneEventReporter(String.format(Locale.US, "CacheEviction%s", UUID.randomUUID().toString())),
                libraryLoader,
                LiveCache.getInstance(),
                clientCacheConfig
        );
    }

    @SuppressWarnings("checkstyle:linelength")
    private PrioritizingVideoCacheManager(final ContentStore contentStore,
                                          final FileSystem fileSystem,
                                          final BaseDrmSystem baseDrmSystem,
                                          final ContentSessionFactory contentSessionFactory,
                                          final QoSEventManagerFactory qosEventManagerFactory,
                                          final ContentUrlFetcher contentUrlFetcher,
                                          final RendererSchemeController rendererSchemeController,
                                          final CacheConfig config,
                                          final JitterCacheConfig jitterCacheConfig,
                                          final CachedContentPersistence persistence,
                                          final Context context,
                                          final StandaloneEventReporter standaloneEventReporter,
                                          final PlaybackNativeLibrariesLoader libraryLoader,
                                          @Nonnull final LiveCache liveCache,
                                          final ClientCacheConfig clientCacheConfig) {
        // Builds the production wiring. Five admittance checks (foreground app, record count, disk
        // space, background request throttling, live cache) are wrapped in one
        // BooleanAndAdmittancePolicy, alongside the default queueing policy and an attempt-based
        // retry policy, all reading the same CacheConfig and persistence. The expiry executor has
        // a fixed pool of one thread, and the stopwatch uses the Android ticker.
        this(
                new DownloadExecutor(
                        baseDrmSystem,
                        contentStore,
                        contentSessionFactory,
                        DOWNLOAD_EXECUTOR_NAME,
                        qosEventManagerFactory,
                        contentUrlFetcher,
                        rendererSchemeController,
                        liveCache
                ),
                persistence,
                config,
                jitterCacheConfig,
                contentStore,
                AuxiliaryCardsConfig.getInstance(),
                CardCache.getInstance(),
                new DefaultQueueingPolicy(config),
                new BooleanAndAdmittancePolicy(ImmutableList.of(
                        new ForegroundApplicationAdmittancePolicy(context),
                        new RecordCountingAdmittancePolicy(config, persistence),
                        new DiskSpaceMonitoringAdmittancePolicy(config, persistence, fileSystem, clientCacheConfig),
                        new BackgroundCacheRequestAdmittancePolicy(jitterCacheConfig),
                        new LiveCacheAdmittancePolicy(liveCache))),
                new AttemptBasedRetryPolicy(config),
                ScheduledExecutorBuilder.newBuilder(CACHE_EXPIRY_EXECUTOR_NAME)
                        .withFixedThreadPoolSize(1)
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build(),
                standaloneEventReporter,
                libraryLoader,
                new Random(),
                Tickers.androidTicker(),
                liveCache,
                SmoothStreamingPlaybackConfig.INSTANCE,
                DownloadServiceConfig.INSTANCE.isHttpResponseCacheEnabled(),
                DownloadServiceConfig.INSTANCE.getHttpResponseCacheSizeMB(),
                DownloadServiceConfig.INSTANCE.isOkHttpForDownloadServiceEnabled(),
                context,
                PlaybackPmetMetricReporter.getInstance(),
                baseDrmSystem
        );
    }

    /**
     * Installs the process-wide platform HTTP response cache in a subdirectory of the app cache
     * directory, with the size given in megabytes converted to bytes. A failed install is only
     * logged, and downloads then run without a response cache.
     */
    private void installHttpResponseCache(final int cacheSizeInMB) {
        try {
            final File httpCacheDir = new File(mAppContext.getCacheDir(), "DownloadServiceHttpResponseCache");
            final long cacheSize = DataUnit.MEGABYTES.toBytes(cacheSizeInMB);
            HttpResponseCache.install(httpCacheDir, cacheSize);
            PlayerDLog.logf("PrioritizingVideoCacheManager HttpResponseCache successfully installed" +
                            " at: %s maxSizeBytes: %s", httpCacheDir, cacheSize);
        } catch (final IOException e) {
            PlayerDLog.warnf("PrioritizingVideoCacheManager HttpResponseCache installation failed: %s", e);
        }
    }

    /**
     * Turns the download executor on or off while holding the write lock. If the native playback
     * libraries fail to initialize, the call returns and the executor's state is left unchanged.
     */
    @Override
    public void setCachingIsEnabled(final boolean isEnabled) {
        acquireWriteLock();
        try {
            if (!mLibrariesLoader.waitForInitialization()) {
                return;
            }

            mDownloadExecutor.setDownloadIsEnabled(isEnabled);
        } finally {
            releaseWriteLock();
        }
    }

    /** Deletes all records and content from the cache, as well as the card cache if it is enabled. */
    @Override
    public void clearCache() {
        // Reported with force before anything is deleted, so this report shows the cache contents
        // just before the clear.
        tryReportCacheMetrics(true);

        acquireWriteLock();
        try {
            PlayerDLog.logf("Evicting all records and content from the cache.");
            for (final WritableCacheRecord record : mPersistence.getAllRecords()) {
                mPersistence.deleteRecord(record);
            }
            // The executor is refreshed after the records are gone, so its current task is
            // re-evaluated against the emptied table before the content files are removed.
            mDownloadExecutor.refreshCurrentTask();
            // Deletes the stored content of CONTENT_CACHE sessions from the content store.
            mContentStore.deleteAllContent(ContentSessionType.CONTENT_CACHE, null);

            // The card cache is deleted only when its store is enabled and one was supplied, since
            // cardCache may be null.
            if (mAuxiliaryCardsConfig.isCardCacheStoreEnabled() && mCardCache != null) {
                PlayerDLog.logf("Deleting all content from card cache.");
                mCardCache.deleteCache();
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Looks up the best matching {@link CacheRecord} for a {@link VideoSpecification}. Note that the
     * returned cache record may not strictly contain the same timestamp/bitrate requested.
     *
     * @param videoSpecification An immutable {@link VideoSpecification}.
     * @param validateRecordState if true, the method will check if current record state is valid.
     * @return The matching {@link CacheRecord} if the desired {@link VideoSpecification} is cached and valid.
     *         Otherwise null.
     */
    @Override
    public CacheRecord queryFor(@Nonnull final VideoSpecification videoSpecification, final boolean validateRecordState) {
        Preconditions.checkNotNull(videoSpecification, "VideoSpecification");
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "PrioritizingVideoCacheManager.queryFor");
        // Only the first audio track is matched. Any extra tracks are dropped and a warning is
        // logged.
        if (videoSpecification.getAudioTrackIds().size() > 1) {
            PlayerDLog.warnf("Trimming %s to one track.", videoSpecification);
        }
        final VideoSpecification filteredSpecification = videoSpecification.trimToFirstAudioTrack();
        // Records whose last access time is updated once the read lock is released.
        final List<WritableCacheRecord> cacheRecords = Lists.newArrayList();
        // The lookup needs only the read lock, so several queries can run at the same time.
        acquireReadLock();
        try {
            // Records for the title are fetched regardless of start time, then ranked against the
            // requested start.
            final List<WritableCacheRecord> existingRecords = mPersistence.getRecordsIgnoringStartTime(filteredSpecification);
            cacheRecords.addAll(existingRecords);
            final TimeSpan queryTime = filteredSpecification.getStartTime();
            WritableCacheRecord bestMatchCacheRecord = null;
            // Ranking: a record that begins exactly at the query time wins at once. Otherwise the
            // last record that covers the time is kept, and if none covers it, the first record in
            // the list is used. For example, with records A (not covering), B (covering) and C
            // (not covering), the result is B; with only A and C, it is A.
            for (final WritableCacheRecord currentCacheRecord : existingRecords) {
                if (currentCacheRecord.beginsAtTimestamp(queryTime)) {
                    bestMatchCacheRecord = currentCacheRecord;
                    break;
                } else if (currentCacheRecord.coversTimestamp(queryTime) || bestMatchCacheRecord == null) {
                    bestMatchCacheRecord = currentCacheRecord;
                }
            }

            if (bestMatchCacheRecord != null) {
                PlayerDLog.devf("PrioritizingVideoCacheManager: Successfully fetched best match cache record - %s", bestMatchCacheRecord);
                // Fills in missing URLs and, when sharing is enabled, a missing offline key from
                // the title's other valid records. The same record object is also in cacheRecords,
                // so whatever is filled in here is written back when access times are updated.
                resolveRecordUrlAndOfflineKeyId(bestMatchCacheRecord, existingRecords, mShareOfflineKeyId);

                // An expired record is not served, and the expiry check also schedules its
                // eviction. A record whose ePrivacy consent differs from the request is not served
                // either; in both cases null is returned.
                if ((mIsRecordExpiryValidationEnabled && validateRecordExpiry(bestMatchCacheRecord)) ||
                        (mIsEPrivacyConsentValidationEnabled && !validateEPrivacyConsent(bestMatchCacheRecord, filteredSpecification))) {
                    return null;
                }

                // The state check runs only when the caller asks for it and the config enables it.
                // Only COMPLETED and QUEUED records pass.
                if (validateRecordState && !validateRecordState(bestMatchCacheRecord)) {
                    return null;
                }
            }
            return bestMatchCacheRecord;
        } finally {
            // The read lock is released first because updating access times takes the write lock,
            // which a thread still holding the read lock cannot acquire. Access times are updated
            // for every record fetched for the title, even when null is returned or the lookup
            // throws.
            releaseReadLock();
            updateCacheRecordAccessTime(cacheRecords);
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * Update last access time of cache record.
     * @param cacheRecords list of matching records to cacheRecord
     */
    public void updateCacheRecordAccessTime(@Nonnull final List<WritableCacheRecord> cacheRecords) {
        // Does nothing unless the config enables access time tracking. Every record gets the same
        // timestamp and is written back on its own.
        if (mConfig.shouldUpdateLastAccessTime())  {
            Preconditions.checkNotNull(cacheRecords, "records");

            final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "PrioritizingVideoCacheManager.updateAccessTime");
            acquireWriteLock();
            try {
                final Date lastAccessTime = new Date();
                for (final WritableCacheRecord cacheRecord : cacheRecords) {
                    cacheRecord.setLastAccessedTime(lastAccessTime);
                    mPersistence.putRecord(cacheRecord);
                }
            } finally {
                releaseWriteLock();
            }
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * Update cache title in cache manager.
     */
    @Override
    public void updateCacheTitle(@Nonnull final VideoSpecification videoSpec,
            @Nonnull final Optional<CuepointPlaylist> cuepointPlaylistInfo) {
        Preconditions.checkNotNull(videoSpec, "videoSpecification");
        Preconditions.checkNotNull(cuepointPlaylistInfo, "cuepointPlaylistInfo");

        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "PrioritizingVideoCacheManager.updateTitle");
        acquireWriteLock();
        try {
            // Matches by title regardless of start time, so every cached segment of the title gets
            // the new cuepoint playlist.
            final List<WritableCacheRecord> records = mPersistence.getRecordsIgnoringStartTime(videoSpec);
            for (final WritableCacheRecord record : records) {
                final AudioVideoUrls audioVideoUrls = record.getAudioVideoUrls();
                if (audioVideoUrls != null) {
                    // Each record with URLs is rewritten with its URLs carrying the given cuepoint
                    // playlist (none if absent). Records without URLs are left as they are.
                    record.setAudioVideoUrls(new AudioVideoUrlsBuilder(audioVideoUrls)
                            .setCuepointPlaylistInfo(CuepointPlaylistTransformer.transform(cuepointPlaylistInfo)).build());
                    mPersistence.putRecord(record);
                }
            }
        } finally {
            releaseWriteLock();
        }
        // The executor is refreshed outside the lock, and even when no record was changed.
        mDownloadExecutor.refreshCurrentTask();
        Profiler.endTrace(traceKey);
    }

    /**
     * Validate eprivacy consent in the new cacheRequest with existing cache record.
     * @param record is an existing cache record.
     * @param spec is new video specification.
     * @return true if the request matches with the existing record.
     */
    boolean validateEPrivacyConsent(@Nonnull final WritableCacheRecord record, @Nonnull final VideoSpecification spec) {
        Preconditions.checkNotNull(record, "record");
        Preconditions.checkNotNull(record, "spec");

        final EPrivacyConsentData specConsentData = spec.getEPrivacyConsent();
        final EPrivacyConsentData existingRecEprivacyConsent = record.getSpecification().getEPrivacyConsent();

        // A null AVL or GVL string on either side is treated as empty, so a null value matches an
        // empty one. Both strings and the GDPR flag must match. For example, equal AVL and GVL
        // strings with GDPR on in the request but off in the record give false.
        final String specAVLConsent = (specConsentData.getEPrivacyConsentAVL() != null) ? specConsentData.getEPrivacyConsentAVL() : "";
        final String specGVLConsent = (specConsentData.getEPrivacyConsentGVL() != null) ? specConsentData.getEPrivacyConsentGVL() : "";
        final String existingRecAVLConsent = (existingRecEprivacyConsent.getEPrivacyConsentAVL() != null)
                ? existingRecEprivacyConsent.getEPrivacyConsentAVL() : "";
        final String existingRecGVLConsent = (existingRecEprivacyConsent.getEPrivacyConsentGVL() != null)
                ? existingRecEprivacyConsent.getEPrivacyConsentGVL() : "";

        return (specAVLConsent.equals(existingRecAVLConsent) && specGVLConsent.equals(existingRecGVLConsent)) &&
                (specConsentData.getIsGDPREnabled() == existingRecEprivacyConsent.getIsGDPREnabled());
    }

    /**
     * Check if the record is in proper state that can be used for playback.
     * @param record  is an existing cache record.
     * @return  true if the validation is disabled or the state of the record is COMPLETED or QUEUED.
     */
    private boolean validateRecordState(@Nonnull final WritableCacheRecord record) {
        Preconditions.checkNotNull(record, "record");
        // With validation disabled, every record passes whatever its state, including ERRORED or
        // TOMBSTONED.
        if (!mIsValidateRecordStateEnabled) {
            return true;
        }
        return record.getDownloadableState() == Downloadable.DownloadableState.COMPLETED
                    || record.getDownloadableState() == Downloadable.DownloadableState.QUEUED;
    }

    /**
     * Check if the record is expired based on the time when it was downloaded and a configurable expiring time.
     * An expired record is scheduled for eviction.
     * @param record  is an existing cache record.
     * @return  true if the time elapsed since the download time is greater than that of the configurable expiring time of the record
     */
    boolean validateRecordExpiry(@Nonnull final WritableCacheRecord record) {
        Preconditions.checkNotNull(record, "record");

        final Date currentDownloadTime = record.getDownloadTime();
        // A record counts as aux-enabled content only when it has URLs with a non-empty aux cache
        // key and the config enables the separate aux TTL.
        final boolean isServerSideAuxEnabled = record.getAudioVideoUrls() != null &&
                !Strings.isNullOrEmpty(record.getAudioVideoUrls().getAuxCacheKey()) &&
                mConfig.shouldUseAuxCacheTTL();

        // A record with no download time is never treated as expired here.
        if (currentDownloadTime != null) {
            // The server TTL string is parsed only when the record has URLs. A value of 0 means
            // there is no server TTL.
            final long timeToLiveInSeconds = record.getAudioVideoUrls() != null
                    ? TimeUtils.parseDurationToSeconds(record.getAudioVideoUrls().getTimeToLive()) : 0;

            // TTL precedence: a live record always uses the live TTL. Otherwise aux-enabled
            // content uses the aux TTL, then the server TTL if enabled and non-zero, and finally
            // the configured default.
            TimeSpan timeToLive = mConfig.getShouldUseServerSideTTLForVODPlaybackUrls() && timeToLiveInSeconds != 0
                    ? TimeSpan.fromSeconds(timeToLiveInSeconds)
                    : mConfig.getTimeToLive();

            if (record.getSessionType() == ContentSessionType.LIVE_CACHE) {
                timeToLive = mConfig.getLiveTimeToLive();
            } else if (isServerSideAuxEnabled) {
                timeToLive = mConfig.getTimeToLiveForAuxillaryEnabledContents();
            }
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            final Date currentTime = cal.getTime();
            final String currentStringTime = mDateFormat.format(currentTime);
            // The expiry cutoff is now minus the TTL. With a 7-day TTL, a record downloaded 8 days
            // ago falls before the cutoff and expires, while one downloaded 6 days ago does not.
            final long expiryTimeInMs = cal.getTimeInMillis() - timeToLive.getTotalMilliseconds();

            if (currentDownloadTime.getTime() < expiryTimeInMs) {
                // TTL reached, time for writable_cache_record to be purged from the cache store.
                final String encodeId = record.getAudioVideoUrls() != null ? String.valueOf(record.getAudioVideoUrls().getEncodeId()) : "null";
                final String downloadTime = mDateFormat.format(record.getDownloadTime());
                final String debugInfo = String.format(Locale.US, "EncodeId: %s, Download time: %s, Current time: %s", encodeId, downloadTime, currentStringTime);
                final TimeSpan localTTL = timeToLive;
                // The eviction is handed to the executor instead of run here. queryFor calls this
                // method while holding the read lock, and evict needs the write lock, which that
                // thread cannot take while still holding the read lock. The record is reported as
                // expired immediately, before the eviction runs.
                mExecutor.schedule(() -> {
                    PlayerDLog.logf("TTL %s reached. Record getting evicted %s", localTTL, debugInfo);
                    evict(record.getSpecification(), WhisperCacheMetrics.CacheEviction.TTL_EXPIRE, debugInfo);
                }, 0L, TimeUnit.MILLISECONDS);
                return true;
            }
        }
        return false;
    }

    /**
     * Cache a list of titles.
     * @param cacheRequests list of cache title requests
     */
    @Override
    public void cacheTitleList(final ImmutableList<CacheRequest> cacheRequests) {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "PrioritizingVideoCacheManager.cacheTitleList");

        final ImmutableList.Builder<WritableCacheRecord> records = new ImmutableList.Builder<>();
        for (final CacheRequest request : cacheRequests) {
            // Each request is trimmed to its first audio track and turned into a new or updated
            // record. Requests that prepareRecordForRequest rejects because of a cache level
            // mismatch are skipped.
            final WritableCacheRecord currentRecord = prepareRecordForRequest(request.trimToFirstAudioTrack());
            if (currentRecord != null) {
                records.add(currentRecord);
            }
        }
        final ImmutableList<WritableCacheRecord> recordsList = records.build();

        acquireWriteLock();
        try {
            // All prepared records are written in one batch, in reverse request order.
            mPersistence.putRecordBatch(recordsList.reverse());
        } finally {
            releaseWriteLock();
        }

        // The executor is refreshed only when at least one record was prepared.
        if (!recordsList.isEmpty()) {
            mDownloadExecutor.refreshCurrentTask();
        }

        Profiler.endTrace(traceKey);
    }

    /**
     * Evict all the instances of the record from the database.
     *
     * Specific instances of {@code videoSpecification} (with matching titleId and
     * encodeId) are marked for deletion. However, this will not occur until a call to
     * {@link PrioritizingVideoCacheManager#getNextItem()} when the delete queue is checked.
     *
     * @param videoSpecification video specification for the record or list of records which are to be evicted
     * @param evictionReason reason for eviction of the records
     * @param debugInfo additional details for the eviction process which are logged locally or reported
     */
    @Override
    public void evict(@Nonnull final VideoSpecification videoSpecification, @Nonnull final WhisperCacheMetrics.CacheEviction evictionReason, @Nullable String debugInfo) {
        Preconditions.checkNotNull(videoSpecification, "multiSpec");
        Preconditions.checkNotNull(evictionReason, "evictionReason");

        // Matching ignores start time, so every stored record matching the specification apart
        // from start time is marked, not just one segment.
        final VideoSpecification filteredSpecification = videoSpecification.trimToFirstAudioTrack();
        final Date lastRecordDownloadTime;
        acquireWriteLock();
        try {
            Date recordDownloadTime = null;
            final List<WritableCacheRecord> records = mPersistence.getRecordsIgnoringStartTime(filteredSpecification);
            for (final WritableCacheRecord record : records) {
                if (record.getSessionType() == ContentSessionType.LIVE_CACHE) {
                    // Shutting down last live session to avoid deleting currently recording content session - LiveCache content session
                    final ContentSession liveCacheContentSession = mLiveCache.popFromCache(record.getSpecification());
                    if (liveCacheContentSession != null) {
                        PlayerDLog.logf("LiveCache terminating content session as the record is being evicted %s", record);
                        liveCacheContentSession.end(true);
                    }
                }

                final Date iterationDownloadTime = record.getDownloadTime();
                // Keeps the earliest non-null download time across the records, and a null first
                // value is replaced by the next one. For example, download times null, T2, T1,
                // with T1 before T2, leave T1.
                if (recordDownloadTime == null || iterationDownloadTime != null && recordDownloadTime.after(iterationDownloadTime)) {
                    recordDownloadTime = iterationDownloadTime;
                }

                // Records are only marked here. getNextItem hands DELETE_IMMEDIATELY records to
                // the executor ahead of any download.
                record.setState(Downloadable.DownloadableState.DELETE_IMMEDIATELY);
                mPersistence.putRecord(record);
            }
            lastRecordDownloadTime = recordDownloadTime;
        } finally {
            releaseWriteLock();
        }
        // The executor is refreshed after the lock is released so it picks up the records now
        // marked for deletion.
        mDownloadExecutor.refreshCurrentTask();

        // A QoS eviction event is reported even when no record matched.
        final MetricsBuilder metricsBuilder = mStandaloneEventReporter.createMetricsBuilder();
        metricsBuilder.asin(videoSpecification.getTitleId())
                .eventSubtype(evictionReason.getQosString()).note(debugInfo);
        mStandaloneEventReporter.reportMetric(QoSMetric.CacheStatus.getEventName().name(), metricsBuilder);

        // Gives the minutes since the earliest download, or 0 when no matched record had a
        // download time. Math.abs keeps the value non-negative if the clock is behind the stored
        // time. For example, 90,000 ms gives 1 minute.
        final long timeElapsedSinceDownloadMinutes = lastRecordDownloadTime != null
                ? TimeUnit.MILLISECONDS.toMinutes(Math.abs(new Date().getTime() - lastRecordDownloadTime.getTime()))
                : 0L;
        mPlaybackPmetMetricReporter.reportCacheEvictionTimerMetric(evictionReason, timeElapsedSinceDownloadMinutes);

    }

    /**
     * Marks a video for caching based on the request specified by {@link CacheRequest}.
     *
     * Cache state is represented by {@link CacheRecord}s. If a {@link WritableCacheRecord} already
     * exists for the request, it is updated from the request. If no {@link CacheRecord} exists for the
     * {@link CacheRequest}, a new {@link WritableCacheRecord} is created and added to the database
     * to maintain cache state. The actual download is handled by the {@link DownloadExecutor}.
     *
     * @param cacheRequest A {@link CacheRequest} containing a {@link VideoSpecification}, as well as
     *            other {@link CacheRequest} options.
     */
    @Override
    public void cacheTitle(final CacheRequest cacheRequest) {
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "PrioritizingVideoCacheManager.cacheTitle");

        // Only the first audio track is cached.
        final CacheRequest filteredRequest = cacheRequest.trimToFirstAudioTrack();

        acquireWriteLock();
        try {
            // Preparing the record under the write lock keeps the lookup and the write from
            // interleaving with other record updates.
            final WritableCacheRecord record = prepareRecordForRequest(filteredRequest);

            // A request whose cache level differs from the existing record's is dropped, and
            // nothing is written.
            if (record == null) {
                return;
            }

            // Logs the cache states of the cached VOD, only if playback performance
            // logging has been enabled.
            triggerPerfLogging(record);

            mPersistence.putRecord(record);
        } finally {
            releaseWriteLock();
        }

        // With cache priority enabled, the incoming request is passed to the executor's refresh;
        // otherwise the executor only re-evaluates its current task.
        if (mIsCachePriorityEnabled) {
            mDownloadExecutor.refreshCurrentTask(cacheRequest);
        } else {
            mDownloadExecutor.refreshCurrentTask();
        }

        Profiler.endTrace(traceKey);
    }

    @Override
    public void clearLiveCache(final boolean shouldClearCache) {
        mLiveCache.clearCache(shouldClearCache);
    }

    @Override
    @Nonnull
    public LiveCache getLiveCache() {
        return mLiveCache;
    }

    /**
     * Callers pair every lock call with a release in a finally block. The trace starts only after
     * the lock is granted, so waiting time is not included in it.
     */
    private void acquireWriteLock() {
        mLock.writeLock().lock();
        mWriteLockTraceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "PrioritizingVideoCacheManager.writeLock");
    }

    private void acquireReadLock() {
        mLock.readLock().lock();
        mReadLockTraceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "PrioritizingVideoCacheManager.readLock");
    }

    /**
     * The trace is ended before unlocking, while this thread still owns the lock.
     */
    private void releaseWriteLock() {
        if (mWriteLockTraceKey != null) {
            Profiler.endTrace(mWriteLockTraceKey);
            mWriteLockTraceKey = null;
        }

        mLock.writeLock().unlock();
    }

    private void releaseReadLock() {
        if (mReadLockTraceKey != null) {
            Profiler.endTrace(mReadLockTraceKey);
            mReadLockTraceKey = null;
        }

        mLock.readLock().unlock();
    }

    @Nullable
    private WritableCacheRecord prepareRecordForRequest(final CacheRequest cacheRequest) {
        final VideoSpecification spec = cacheRequest.getVideoSpecification();
        // The starting state comes from the queueing policy: QUEUED when it accepts the request,
        // NOT_DOWNLOADABLE otherwise. For an existing record that needs nothing new, this is
        // overridden to COMPLETED below.
        DownloadableState downloadableState = (mQueueingPolicy.canQueue(cacheRequest))
                ? DownloadableState.QUEUED
                : DownloadableState.NOT_DOWNLOADABLE;

        WritableCacheRecord record = null;

        if (ContentType.isLive(spec.getContentType())) {
            // Since multiple records can contain the requested live content, choose any
            // matching record in case live cache ends up with multiple cache entries for live
            // contents with different start times.
            final List<WritableCacheRecord> recordsIgnoringStartTime = mPersistence.getRecordsIgnoringStartTime(spec);
            // The first match is taken as is, in the order persistence returns the records.
            if (!recordsIgnoringStartTime.isEmpty()) {
                record = recordsIgnoringStartTime.get(0);
            }
        } else {
            // Non-live content is matched on the full specification, start time included.
            record = mPersistence.getRecordForSpec(spec);
        }

        if (record != null) {
            // A record without a cache level is treated as MAX.
            final CacheLevel recordCacheLevel = (record.getCacheLevel() != null) ? record.getCacheLevel() : CacheLevel.MAX;

            // If a record exists with a different cacheLevel than the CacheRequest, then update
            // should not proceed.
            if (recordCacheLevel.getLevel() != cacheRequest.getCacheLevel().getLevel()) {
                // Returning null leaves the stored record unchanged, and callers then skip the
                // request.
                return null;
            }

            // Determine if license or complete redownload of the content is required.
            final boolean requiresLicenseUpdate = !record.isLicensable() && cacheRequest.isEntitledToWatch();
            // A license update is needed when the record is not yet licensable but the caller is
            // now entitled. A redownload is needed when the record is not COMPLETED, and always
            // for live-cache records when live session caching is enabled.
            final boolean requiresRedownload = record.getDownloadableState() != DownloadableState.COMPLETED
                    || (record.getSessionType() == ContentSessionType.LIVE_CACHE && mConfig.shouldCacheLiveContentSessions());

            // A record that needs neither a license update nor a redownload is considered complete;
            // otherwise the state decided by the queueing policy is used.
            if (!requiresLicenseUpdate && !requiresRedownload) {
                // For example, a COMPLETED VOD record that is already licensable stays COMPLETED
                // even if the queueing policy would refuse the request.
                downloadableState = DownloadableState.COMPLETED;
            }

            record.setIsLicensable(cacheRequest.isEntitledToWatch());

            final String source = cacheRequest.getSource();

            // The latest source is overwritten, while addSource adds the same value to the
            // record's sources.
            record.setLatestSource(source);
            record.addSource(source);
            record.setPriority(cacheRequest.getPriority());
            record.setDeferrable(cacheRequest.isDeferrable());
            record.setCacheLevel(cacheRequest.getCacheLevel());
            // A record already marked DELETE_IMMEDIATELY keeps that state, so a new request cannot
            // cancel a pending eviction. Its other fields are still updated.
            if (record.getDownloadableState() != DownloadableState.DELETE_IMMEDIATELY) {
                record.setState(downloadableState);
            }
            record.setPlaybackEnvelope(spec.getPlaybackEnvelope());
            record.setLastAccessedTime(new Date());
            record.setCachePriority(cacheRequest.getCachePriority());
            record.setRequestSubmittedTime(cacheRequest.getRequestSubmissionTime());

            // URLs are always refreshed for non-feature content, and for feature content only when
            // the config allows it.
            if (!ContentType.isFeature(spec.getContentType()) || mConfig.shouldUpdateAudioVideoUrlsForFeature()) {
                final AudioVideoUrls audioVideoUrls = spec.getAudioVideoUrls();
                if (audioVideoUrls != null) {
                    // The download time is set only when the record had no URLs. Refreshing the
                    // URLs therefore keeps the original download time, and the TTL keeps counting
                    // from it.
                    if (record.getAudioVideoUrls() == null) {
                        record.setDownloadTime(new Date());
                    }
                    record.setAudioVideoUrls(audioVideoUrls);
                    PlayerDLog.logf("PrioritizingVideoCacheManager update audioVideoUrls");
                }
            }
        } else {
            // Adjust the duration based on the configuration for caching extra in the forward direction
            TimeSpan duration;
            TimeSpan startTime = null;
            // Live streams get zero duration and a start time of TimeSpan.MAX_VALUE. Other content
            // caches the configured duration from the requested start.
            if (spec.isLiveStream()) {
                duration = TimeSpan.ZERO;
                startTime = TimeSpan.MAX_VALUE;
            } else {
                duration = mConfig.getDurationToCache();
            }
            final VideoSpecification.Builder builder = VideoSpecification
                    .newBuilder(spec)
                    .setDuration(duration);
            if (startTime != null) {
                builder.setStartTime(startTime);
            }
            MediaQuality newMediaQuality = spec.getMediaQuality();

            // Non-live content is capped at the configured quality to cache, and HIGHEST is then
            // lowered to HIGH for all content. For example, a request for HIGHEST with a cap of
            // HIGH yields HIGH, and a live request for HIGHEST also yields HIGH.
            if (!spec.isLiveStream() && newMediaQuality.compareTo(mConfig.getQualityToCache()) >= 0) {
                newMediaQuality = mConfig.getQualityToCache();
            }

            builder.setMediaQuality(newMediaQuality == MediaQuality.HIGHEST ? MediaQuality.HIGH : newMediaQuality);

            final VideoSpecification newSpec = builder.build();

            PlayerDLog.logf("Creating new cache record for %s", newSpec);

            // When the debug configuration is enabled, record creation is also reported to the QA
            // record logger.
            if (Framework.isDebugConfigurationEnabled()) {
                CacheRecordLogger.getInstance().onStarted();
            }

            // A new record takes its session context from the request's video options.
            record = new WritableCacheRecord(newSpec, cacheRequest.getVideoOptions().getSessionContext());
            record.setInitialSource(cacheRequest.getSource());
            record.addSource(cacheRequest.getSource());
            record.setIsLicensable(cacheRequest.isEntitledToWatch());
            record.setLatestSource(cacheRequest.getSource());
            record.setPriority(cacheRequest.getPriority());
            record.setState(downloadableState);
            record.setDeferrable(cacheRequest.isDeferrable());
            record.setCacheLevel(cacheRequest.getCacheLevel());
            record.setPlaybackEnvelope(newSpec.getPlaybackEnvelope());

            record.setLastAccessedTime(new Date());
            record.setCachePriority(cacheRequest.getCachePriority());
            record.setRequestSubmittedTime(cacheRequest.getRequestSubmissionTime());
            record.setHeuristicProfile(newSpec.getHeuristicProfile());

            // Feature content may reuse URLs and an offline key from existing records of the title
            // when the config allows. This happens before falling back to the specification's own
            // URLs below.
            if (ContentType.isFeature(spec.getContentType()) && mConfig.shouldReuseSimilarRecordsForFeature()) {
                resolveRecordUrlAndOfflineKeyId(record, mPersistence.getRecordsIgnoringStartTime(newSpec), mShareOfflineKeyId);
            }

            // The download time is set together with URLs taken from the specification. When URLs
            // were reused above, the donor's download time was copied instead.
            if (record.getAudioVideoUrls() == null) {
                final AudioVideoUrls audioVideoUrls = newSpec.getAudioVideoUrls();
                if (audioVideoUrls != null) {
                    record.setDownloadTime(new Date());
                    record.setAudioVideoUrls(audioVideoUrls);
                }
            }
        }

        // The record is not persisted here; callers write it.
        return record;
    }

    /**
     * Updates an existing {@link CacheRecord} in the VideoCacheManager. The ContentSession is
     * expected to the most recent ContentSession associated with the record's specification.
     *
     * @param downloadable a {@link Downloadable} for a record in the cache.
     * @param state The new {@link DownloadableState} for the record
     * @param contentSession An active {@link ContentSession} for the given record. May be null.
     * @param optionalOfflineKeyId An offline key ID, if available, for the given record.
     * @param heuristicDuration The duration to cache determined by the player. May be null.
     * @param totalSize The size in kB to add to the record when the cache directory file size is used.
     * @throws NullPointerException if {@code downloadable} or {@code optionalOfflineKeyId} is null.
     */
    @Override
    public void updateItem(@Nonnull final Downloadable downloadable, final DownloadableState state, @Nullable final ContentSession contentSession,
                           @Nonnull final Optional<String> optionalOfflineKeyId, @Nullable final TimeSpan heuristicDuration, final long totalSize) {
        Preconditions.checkNotNull(downloadable, "item");
        Preconditions.checkNotNull(optionalOfflineKeyId, "optionalOfflineKeyId");
        // Reporting is throttled to the configured interval because this method runs on every
        // progress update.
        tryReportCacheMetrics(false);

        acquireWriteLock();
        try {
            // The lookup uses the full specification. When no record exists, the update is dropped
            // without error.
            final WritableCacheRecord record = mPersistence.getRecordForSpec(downloadable.getSpecification());
            if (record == null) {
                return;
            }

            // DELETED removes the record and resets the title's other records, as
            // deleteCacheRecord describes.
            if (state == DownloadableState.DELETED) {
                logRecordUpdate(record, state);
                deleteCacheRecord(record);
            } else {
                // Check for TOMBSTONED to avoid overwriting a record that is pending deletion.
                if (record.getDownloadableState() != DownloadableState.TOMBSTONED) {

                    // Without a content session, only the offline key, duration, access time and
                    // state change.
                    if (contentSession != null) {
                        if (record.getAudioVideoUrls() == null) {
                            record.setDownloadTime(new Date());
                        }
                        record.setAudioVideoUrls(contentSession.getContext().getAudioVideoUrls());

                        // The end time is never earlier than the start time, because the session's
                        // last available time is used only when it is later.
                        record.setEndTime(TimeSpan.max(record.getSpecification().getStartTime(), contentSession.getLastAvailableTime()));
                        final long fileSizeInKb;
                        // Live-cache records always store a size of 0.
                        if (contentSession.getContext().getSessionType() == ContentSessionType.LIVE_CACHE) {
                            fileSizeInKb = 0L;
                        } else {
                            // For example, with directory sizing off, a session needing 500,000
                            // bytes with 200,000 still remaining gives 300,000 bytes downloaded,
                            // which is then converted to kilobytes.
                            fileSizeInKb = mConfig.shouldUseCacheDirectoryFileSize()
                                    // Adds the given size of the cache directory to the recorded size
                                    ? totalSize + record.getFilesizeKB()
                                    // Computes the size from what the content session has downloaded
                                    : (long) DataUnit.BYTES.toKiloBytes(contentSession.getTotalNeededSizeInBytes() - contentSession.getRemainingNeededSizeInBytes());
                        }

                        record.setFilesizeKb(fileSizeInKb);
                    }

                    if (optionalOfflineKeyId.isPresent()) {
                        record.setOfflineKeyId(optionalOfflineKeyId.get());
                    }

                    // The cached duration follows the player's heuristic only when one is given
                    // and the config enables it.
                    if (heuristicDuration != null && mSmoothStreamingPlaybackConfig.shouldGetDurationToCacheFromHeuristics()) {
                        // Updating heuristic duration to cache determined by player
                        record.setSpecification(
                                VideoSpecification.newBuilder(record.getSpecification()).setDuration(heuristicDuration).build()
                        );
                    }

                    record.setLastAccessedTime(new Date());

                    // Logged before the state changes, so the log shows both the old and the new
                    // state.
                    logRecordUpdate(record, state);
                    record.setState(state);
                    // Perf logging fires only when this update completes the record.
                    if (state == DownloadableState.COMPLETED) {
                        triggerPerfLogging(record);
                    }
                    mPersistence.putRecord(record);
                }
            }
        } finally {
            releaseWriteLock();
        }
    }

    private void deleteCacheRecord(final WritableCacheRecord record) {
        // The caller must hold the write lock, or this throws IllegalStateException. Every record
        // matching the specification apart from start time is handled: TOMBSTONED and
        // DELETE_IMMEDIATELY records are removed, and the rest are reset to QUEUED with an empty
        // range and size 0, so they are queued for download again.
        Preconditions.checkState(mLock.isWriteLockedByCurrentThread());
        final VideoSpecification spec = record.getSpecification();
        final List<WritableCacheRecord> recordsToDelete = mPersistence.getRecordsIgnoringStartTime(spec);
        for (final WritableCacheRecord recordToDelete : recordsToDelete) {
            // TOMBSTONED and DELETE_IMMEDIATELY records are removed from the DB.
            if (recordToDelete.getDownloadableState() == DownloadableState.TOMBSTONED
                    || recordToDelete.getDownloadableState() == DownloadableState.DELETE_IMMEDIATELY) {
                mPersistence.deleteRecord(recordToDelete);
            } else {
                // Other records are reset to the QUEUED state and only truncated.
                recordToDelete.setState(DownloadableState.QUEUED);
                recordToDelete.setEndTime(
                        recordToDelete.getSpecification().getStartTime());
                recordToDelete.setFilesizeKb(0L);
                mPersistence.putRecord(recordToDelete);
            }
        }
    }

    /**
     * Returns the next item for the download executor to work on, under the write lock.
     *
     * @return An {@link Downloadable Downloadable}, or null if there is nothing to do.
     */
    @Override
    @SuppressWarnings("PMD.PrematureDeclaration")
    @Nullable
    public Downloadable getNextItem() {
        // The whole selection runs under the write lock, and nested calls to updateItem and
        // getNextItem re-enter it.
        acquireWriteLock();
        try {
            WritableCacheRecord record;

            // DELETE_IMMEDIATELY records are handed out first, unless eviction is held back during playback.
            if (mShouldAllowEvictionDuringPlayback || !mBaseDrmSystem.isPlaybackActive()) {
                // The pending deletion with the highest priority is returned before any download
                // is considered.
                record = mPersistence.getRecordByState(
                        DownloadableState.DELETE_IMMEDIATELY,
                        CachedContentPersistence.PriorityOrder.MAX);
                if (record != null) {
                    return record;
                }
            }

            // The download candidate is the QUEUED record with the highest cache priority when
            // that feature is on, otherwise the QUEUED record with the highest priority.
            if (mIsCachePriorityEnabled) {
                record = mPersistence.getHighestCachePriorityRecordByState(DownloadableState.QUEUED);
            } else {
                record = mPersistence.getRecordByState(DownloadableState.QUEUED, CachedContentPersistence.PriorityOrder.MAX);
            }

            if (record != null) {
                // The admittance policy decides whether the candidate may download now.
                final AdmittancePolicyResult admittancePolicyResult = mAdmittancePolicy.canAdmit(record);
                switch (admittancePolicyResult) {
                    case DENIED_CACHE_FULL:
                    case DENIED_DISK_FULL:
                        // Tombstoned records are deleted first to make room before evicting completed ones.
                        final WritableCacheRecord tombstonedRecord = findTombstonedRecord();
                        if (tombstonedRecord != null) {
                            final Date downloadTime = tombstonedRecord.getDownloadTime();
                            // Eviction time is reported only for tombstones with a known download
                            // time, but the tombstone is returned either way.
                            if (downloadTime != null) {
                                final long timeElapsedSinceDownloadMinutes = TimeUnit.MILLISECONDS.toMinutes(new Date().getTime() - downloadTime.getTime());
                                mPlaybackPmetMetricReporter.reportCacheEvictionTimerMetric(WhisperCacheMetrics.CacheEviction.CACHE_FULL, timeElapsedSinceDownloadMinutes);
                            }
                            return tombstonedRecord;
                        }
                        // With no tombstone to reclaim, the code tries to tombstone a completed
                        // record to make room.
                        return findRecordsToEvict(record);
                    case DENIED_DEFERRED:
                        // A throttled background request schedules a delayed refresh and returns
                        // null for now.
                        scheduleDeferredExecution();
                        break;
                    case ALLOWED:
                        // Missing URLs or offline key are filled in from the title's other records
                        // before the record is handed out. The filled values are not written to
                        // persistence here.
                        if (record.getAudioVideoUrls() == null || record.getOfflineKeyId() == null) {
                            return resolveRecordUrlAndOfflineKeyId(record, mPersistence.getRecordsIgnoringStartTime(record.getSpecification()), mShareOfflineKeyId);
                        }
                        return record;
                    // Any other result leaves nothing to do, so null is returned.
                    default:
                        break;
                }
            } else {
                // With no queued record, errored records are considered for a retry.
                return findErrored();
            }
        } finally {
            releaseWriteLock();
        }
        return null;
    }

    private Downloadable findErrored() {
        PlayerDLog.logf("PrioritizingVideoCacheManager - Empty queue.");
        // There are no queued items at this time.
        // Check if errored items may be re-queued to complete the request.
        final WritableCacheRecord erroredRecord = mPersistence.getRecordByState(
                DownloadableState.ERRORED, CachedContentPersistence.PriorityOrder.MAX);
        if (erroredRecord == null) {
            return null;
        }
        // A record the retry policy accepts gets one more attempt and goes back to QUEUED.
        // Otherwise it is passed to updateItem as NOT_DOWNLOADABLE. In both cases the change is
        // made before getNextItem runs again.
        if (mRetryPolicy.canRetry(erroredRecord)) {
            erroredRecord.incrementAttemptCount();

            erroredRecord.setState(DownloadableState.QUEUED);
            mPersistence.putRecord(erroredRecord);
        } else {
            updateItem(erroredRecord, DownloadableState.NOT_DOWNLOADABLE, null, Optional.<String>absent(), null, 0L);
        }
        // Runs the full selection again, so a record requeued above can be returned on this same
        // call.
        return getNextItem();
    }

    /**
     * Finds the first tombstoned record, ordered by lowest priority.
     *
     * @return Returns a {@link Downloadable} in the tombstoned state or null if no such Item exists.
     */
    @Nullable
    private WritableCacheRecord findTombstonedRecord() {
        return mPersistence.getRecordByState(DownloadableState.TOMBSTONED, CachedContentPersistence.PriorityOrder.MIN);
    }

    /**
     * Defines an eviction criteria when new data is being cached.
     *
     * When we hit the cache capacity, the least recently used completed {@link WritableCacheRecord}
     * is selected for eviction if the priority of the new download is greater or equal than the
     * older record.
     *
     * @param currentDownloadable the record currently being downloaded
     * @return the next {@link Downloadable} after marking a record for eviction, or null if no
     *         record can be evicted.
     */
    @Nullable
    private Downloadable findRecordsToEvict(final WritableCacheRecord currentDownloadable) {
        // For example, a queued record with priority 5 may displace a completed one with priority
        // 3 or 5, but not one with priority 7. After the tombstone is set, the recursive
        // getNextItem finds it through findTombstonedRecord if space is still short, and hands it
        // out.
        final WritableCacheRecord completedRecord = mPersistence.getRecordByStateLRU(DownloadableState.COMPLETED);

        /*
         * We only make space if there is a record that can make room.
         * The new download priority must be greater or equal than the priority of the old one.
         */
        if (completedRecord != null && currentDownloadable.getPriority() >= completedRecord.getPriority()) {
            // Marks the least recently used completed record as TOMBSTONED
            updateItem(completedRecord, DownloadableState.TOMBSTONED, null, Optional.fromNullable(completedRecord.getOfflineKeyId()), null, 0L);
            // Recursively call getNextItem to find a different way to resolve this space problem
            return getNextItem();
        }

        return null;
    }

    /**
     * Method that will schedule a time to call {@link PrioritizingVideoCacheManager#mDelayCacheExecutionRunnable}
     * so next request can be attempted.
     */
    private void scheduleDeferredExecution() {
        // Only one deferred task may be pending; later calls return until it has run.
        if (!mCacheDelayedTaskSet.compareAndSet(false, true)) {
            return;
        }

        final TimeSpan maxDelay = mJitterCacheConfig.getMaxDelayDurationForBackgroundCacheRequestsInMinutes();
        // The delay is a uniform whole number of minutes from 0 to one less than the maximum; a
        // 30-minute maximum gives 0 to 29. The maximum must be at least one minute, since
        // Random.nextInt rejects a bound of 0.
        final int delayInMinutes = mRandom.nextInt(maxDelay.getTotalMinutes());

        final TimeSpan now = TimeSpan.now();
        final TimeSpan timeToNextExecution = TimeSpan.add(now, TimeSpan.fromMinutes(delayInMinutes));

        // Stores the next execution time and resets the background request count in the jitter
        // config. In the production wiring, BackgroundCacheRequestAdmittancePolicy is built from
        // this same instance.
        mJitterCacheConfig.setNextScheduledExecution(timeToNextExecution);
        mJitterCacheConfig.setBackgroundCacheRequestCount(0);

        PlayerDLog.logf("Deferring this cache request to avoid heavy loading on the server side. Next execution in: %s minutes", delayInMinutes);
        mExecutor.schedule(mDelayCacheExecutionRunnable, delayInMinutes, TimeUnit.MINUTES);
    }

    /**
     * Runs once the random delay from scheduleDeferredExecution has passed.
     */
    final Runnable mDelayCacheExecutionRunnable = new Runnable() {
        @Override
        public void run() {
            // Refreshes the executor so the deferred request is tried again, then allows a new
            // deferral to be scheduled.
            mDownloadExecutor.refreshCurrentTask();
            mCacheDelayedTaskSet.set(false);
        }
    };

    /**
     * Fills in missing audio video urls and, if enabled, a missing offlineKeyId of the destination cache record
     * from the first valid existing record that has them.
     * @param destinationCacheRecord the cache record which is to be operated
     * @param cacheRecords list of existing cache records which will be checked to find an existing offlineKeyId and audio video urls
     * @param shareOfflineKeyId enable or disable sharing offline key id across cache records.
     * @return cached record
     */
    private WritableCacheRecord resolveRecordUrlAndOfflineKeyId(final WritableCacheRecord destinationCacheRecord, final List<WritableCacheRecord> cacheRecords,
                                                                final boolean shareOfflineKeyId) {

        // Only records that pass validateRecordState may act as donors; with state validation off,
        // every record can.
        final List<WritableCacheRecord> validCacheRecords = Lists.newLinkedList();
        for (final WritableCacheRecord cacheRecord: cacheRecords) {
            if (validateRecordState(cacheRecord)) {
                validCacheRecords.add(cacheRecord);
            }
        }

        // URLs, download time and last access time are copied together from the first valid record
        // that has URLs, so the copy's TTL counts from the donor's download time.
        if (destinationCacheRecord.getAudioVideoUrls() == null) {
            for (final WritableCacheRecord existingRecord : validCacheRecords) {
                if (existingRecord.getAudioVideoUrls() != null) {
                    destinationCacheRecord.setAudioVideoUrls(existingRecord.getAudioVideoUrls());
                    destinationCacheRecord.setDownloadTime(existingRecord.getDownloadTime());
                    destinationCacheRecord.setLastAccessedTime(existingRecord.getLastAccessedTime());
                    PlayerDLog.logf("PrioritizingVideoCacheManager reuse audioVideoUrls from encodeId %s",
                            existingRecord.getAudioVideoUrls().getEncodeId());
                    break;
                }
            }
        }

        // The offline key comes from the first valid record that has one, which need not be the
        // URL donor.
        if (shareOfflineKeyId && destinationCacheRecord.getOfflineKeyId() == null) {
            for (final WritableCacheRecord existingRecord : validCacheRecords) {
                if (existingRecord.getOfflineKeyId() != null) {
                    destinationCacheRecord.setOfflineKeyId(existingRecord.getOfflineKeyId());
                    final AudioVideoUrls audioVideoUrls = existingRecord.getAudioVideoUrls();
                    if (audioVideoUrls != null) {
                        PlayerDLog.logf("PrioritizingVideoCacheManager reuse offlineKeyId from encodeId %s",
                                audioVideoUrls.getEncodeId());
                    }
                    break;
                }
            }
        }
        return destinationCacheRecord;
    }

    /**
     * Checks for expired TTL cache records and evicts.
     * @param sessionType Type of session
     */
    protected void checkForExpiredRecords(@Nonnull final ContentSessionType sessionType) {
        // Runs on the expiry executor under the write lock, and evict re-enters that lock.
        acquireWriteLock();
        try {
            // When the config enables it, records without a download time are evicted first, and
            // only on one run.
            purgeNullDownloadTimeRecords();

            Preconditions.checkNotNull(sessionType, "sessionType");
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            final Date currentTime = cal.getTime();
            final String currentStringTime = mDateFormat.format(currentTime);

            // CONTENT_CACHE uses the VOD TTL, and any other session type uses the live TTL.
            final TimeSpan timeToLive = (sessionType == ContentSessionType.CONTENT_CACHE) ? mConfig.getTimeToLive() : mConfig.getLiveTimeToLive();

            // The cutoff is now minus the TTL. With a 30-day TTL, only records downloaded more
            // than 30 days ago are returned.
            cal.setTimeInMillis(cal.getTimeInMillis() - timeToLive.getTotalMilliseconds());

            final List<WritableCacheRecord> oldRecords = mPersistence.getAllRecordsOfTypeDownloadedBefore(cal.getTime(), sessionType);
            for (final WritableCacheRecord oldRecord : oldRecords) {
                final String encodeId = oldRecord.getAudioVideoUrls() != null ? String.valueOf(oldRecord.getAudioVideoUrls().getEncodeId()) : "null";
                final String downloadTime = mDateFormat.format(oldRecord.getDownloadTime());
                final String debugInfo = String.format(Locale.US, "encodeId: %s, Download time: %s, Current time: %s", encodeId, downloadTime, currentStringTime);

                PlayerDLog.logf("TTL %s reached. Record getting evicted %s", timeToLive, debugInfo);
                // Each expired record is evicted by its own specification, which also marks the
                // title's other records that match apart from start time.
                evict(oldRecord.getSpecification(), WhisperCacheMetrics.CacheEviction.TTL_EXPIRE, debugInfo);
            }

            // Only VOD records are checked for server side manifests
            purgeExpiredSsaiRecords(sessionType);

        } finally {
            releaseWriteLock();
        }
    }


    /**
     * Evicts existing cache records that have a null download time, if the purge is enabled in the config.
     */
    private void purgeNullDownloadTimeRecords() {
        // Checks every record, whatever its session type.
        if (mConfig.shouldPurgeNullDownloadTimeRecords()) {
            final List<WritableCacheRecord> existingRecords = mPersistence.getAllRecords();
            for (final WritableCacheRecord existingRecord : existingRecords) {
                if (existingRecord.getDownloadTime() == null) {
                    final String debugInfo = String.format(Locale.US, "VideoSpec: %s", existingRecord.getSpecification());
                    PlayerDLog.logf("Null download time record getting evicted: %s", debugInfo);
                    evict(existingRecord.getSpecification(), WhisperCacheMetrics.CacheEviction.NULL_DOWNLOAD_TIME, debugInfo);
                }
            }
            // Disable the purge so this method does not run again
            mConfig.disablePurgeOfNullDownloadTimeRecords();
        }
    }

    private void purgeExpiredSsaiRecords(@Nonnull final ContentSessionType sessionType) {
        Preconditions.checkNotNull(sessionType, "sessionType");
        // Only VOD records are checked. Those with a non-empty aux cache key are held to the aux
        // TTL, so with an aux TTL of 1 day, such a record downloaded 2 days ago is evicted even
        // when the default TTL is 30 days.
        if (sessionType == ContentSessionType.CONTENT_CACHE) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            final Date currentTime = cal.getTime();
            final String currentStringTime = mDateFormat.format(currentTime);

            final TimeSpan timeToLiveSsai = mConfig.getTimeToLiveForAuxillaryEnabledContents();
            cal.setTimeInMillis(cal.getTimeInMillis() - timeToLiveSsai.getTotalMilliseconds());
            final List<WritableCacheRecord> oldRecords = mPersistence.getAllRecordsOfTypeDownloadedBefore(cal.getTime(), sessionType);
            for (final WritableCacheRecord oldRecord : oldRecords) {
                if (oldRecord.getAudioVideoUrls() != null && !Strings.isNullOrEmpty(oldRecord.getAudioVideoUrls().getAuxCacheKey())) {
                    final String debugInfo = String.format(Locale.US, "EncodeId: %s, Download time: %s, Current time: %s",
                            String.valueOf(oldRecord.getAudioVideoUrls().getEncodeId()), String.valueOf(mDateFormat.format(oldRecord.getDownloadTime())), currentStringTime);
                    PlayerDLog.logf("TTL %s reached. Record getting evicted %s", timeToLiveSsai, debugInfo);
                    evict(oldRecord.getSpecification(), WhisperCacheMetrics.CacheEviction.TTL_EXPIRE, debugInfo);
                }
            }
        }
    }

    /**
     * Report cache status metrics, at most once per {@link CacheConfig#getTimeIntervalToReportCacheMetrics()} unless forced.
     * @param shouldForceReport boolean to report cache status depending on the calling interface
     */
    private void tryReportCacheMetrics(final boolean shouldForceReport) {
        // Synchronizes on the stopwatch rather than mLock, so metric reporting does not wait for
        // the cache lock.
        synchronized (mStopwatch) {
            // The first call starts the stopwatch and reports at once. Later calls return early
            // unless forced or the interval has passed; for example, with a 3600-second interval,
            // an unforced call at 1200 seconds returns.
            if (!mStopwatch.isRunning()) {
                mStopwatch.start();
            } else if (!shouldForceReport && mStopwatch.elapsed(TimeUnit.SECONDS) < mConfig.getTimeIntervalToReportCacheMetrics().getTotalSeconds()) {
                return;
            }

            final int numberOfRecords = mPersistence.getTotalRecords();
            final long cacheFileSize = mPersistence.getTotalCacheFilesizeKb();
            final String debugInfo = String.format(Locale.US, "Number_of_titles : %d, Cache_file_size_in_kB : %d%n", numberOfRecords, cacheFileSize);
            final MetricsBuilder metricsBuilder = mStandaloneEventReporter.createMetricsBuilder().eventSubtype("CacheMetricsReport").note(debugInfo);
            mStandaloneEventReporter.reportMetric(QoSMetric.CacheStatus.getEventName().name(), metricsBuilder);

            mPlaybackPmetMetricReporter.reportCacheStatusTimerMetric(WhisperCacheMetrics.CacheStatus.RECORD_COUNT, numberOfRecords);

            // The size is stored in kilobytes and reported in whole megabytes.
            mPlaybackPmetMetricReporter.reportCacheStatusTimerMetric(WhisperCacheMetrics.CacheStatus.SIZE_ON_DISK,
                    (long) DataUnit.KILOBYTES.toMegaBytes(cacheFileSize));

            // restarting the reporting interval
            mStopwatch.reset().start();
        }
    }

    /**
     * Shows the attempt count against the configured maximum, such as 2/3.
     */
    private void logRecordUpdate(final WritableCacheRecord record, final DownloadableState newState) {
        PlayerDLog.logf("Updating %s from %s to %s (tries: %d/%d)",
                record.getSpecification(), record.getDownloadableState(), newState,
                record.getNumberOfAttempts(), mConfig.getMaxNumberOfTries());
    }

    /**
     * Logs the cache states of the cached VOD, only if playback performance
     * logging has been enabled.
     */
    private void triggerPerfLogging(final WritableCacheRecord record) {
        // Fires only for COMPLETED, fully cached records, and only while playback perf logging is
        // enabled.
        if (PlaybackPerfConfig.getInstance().isPlaybackPerfEnabled()
                && record.getDownloadableState() == DownloadableState.COMPLETED
                && record.getCacheState() == CacheRecord.RecordState.FULLY_CACHED) {
            final String keyValues = String.format(Locale.US,
                    "ASIN: %s | DownloadableState: %s | CachedState: %s | StartTime: %s",
                    record.getSpecification().getTitleId(),
                    record.getDownloadableState(),
                    record.getCacheState(),
                    record.getSpecification().getStartTime());
            Profiler.trigger(DownloadMarkers.PLAYBACK_PERF_WRITABLE_CACHE_RECORD_STATE,
                    PlaybackExtras.newPlaybackTTFFExtra(keyValues));
        }
    }
}
