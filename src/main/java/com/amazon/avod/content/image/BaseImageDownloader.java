/*
 * Downloads trickplay thumbnail images for a stream and keeps them within a disk budget.
 * ImageDownloadLoop callables are registered in mDownloadLoopMap, with their futures in
 * mDownloadFutureList. Each loop walks a period, chunk and thumbnail position forward or backward
 * through the session's media time window. On each pass a loop validates the image stream, checks
 * the window bounds, and skips chunks that are unavailable, already fetched or being fetched by
 * another loop. It then downloads one image through a blocking adapter and hands it to an
 * ImageDownloadSaveCallback tied to mTrickplayManifest. mMutex guards cancellation, stop/dispose
 * and the in-progress key set, while the listener list uses its own monitor. stop() must come
 * before dispose(), which deletes the cache directory and reports aggregate statistics.
 */
package com.amazon.avod.content.image;

import android.content.Context;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.ImageDownloader;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.fileio.DiskIOException;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.media.framework.storage.FileLockManager;
import com.amazon.avod.media.framework.util.RollingMedian;
import com.amazon.avod.playback.event.playback.LiveTrickplayInformationHolder;
import com.amazon.avod.playback.event.playback.TrickPlayDownloadCancelledEvent;
import com.amazon.avod.playback.event.playback.TrickPlayDownloadErrorEvent;
import com.amazon.avod.playback.event.playback.TrickPlayDownloadSuccessEvent;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static java.util.concurrent.TimeUnit.NANOSECONDS;

/**
 * Basic {@link ImageDownloader} implementation that continuously downloads image tiles.
 */
public abstract class BaseImageDownloader implements ImageDownloader {

    /**
     * Starting size hint given to each request's download priority; each loop replaces its copy
     * with the byte count of its latest successful download.
     */
    private static final int ESTIMATED_IMAGE_SIZE_BYTES = (int) DataUnit.KILOBITS.toBytes(10);
    private static final int DOUBLING_FACTOR = 2;

    protected final ContentSessionContext mSessionContext;

    /**
     * Epoch offset read once from the manifest and added to every manifest-relative time, so
     * thumbnail timecodes and window bounds are compared on the same absolute millisecond scale.
     */
    private final long mManifestAvailabilityStartTimeMillis;
    /**
     * The given StreamIndex cast to the image interface; construction fails if the index does not
     * implement it.
     */
    @Nonnull
    protected final ImageStreamIndexInterface mImageStreamIndex;
    /**
     * Holds every downloaded tile. Its recursive size drives trimming, and dispose() deletes the
     * whole directory.
     */
    protected final File mRootDir;
    @Nonnull
    protected final ImageDownloaderReporter mImageDownloaderReporter;
    @Nonnull
    protected final Context mAppContext;
    /**
     * Built from the lock manager, storage and root directory; used when saving tiles and when
     * trimming deletes them.
     */
    protected final ImageFileManager mImageFileManager;
    protected final DiskStorage mDiskStorage;
    protected final ImageDownloaderConfig mConfig;
    protected final PrioritizingDownloadService mDownloadService;
    protected final TimeSpan mImageDownloadTimeout;
    protected final TimeSpan mImageDownloadRetryDelay;
    protected final TimeSpan mImageDownloadTickInterval;
    /**
     * The configured megabyte limit converted once to kilobytes, so trimming compares it directly
     * with getImageCacheSizeKB().
     */
    protected final long mMaxImageCacheSizeKB;
    protected final int mImageHorizontalResolution;
    protected final float mMinPercentageRequiredToShowThumbnails;
    /**
     * Taken from the last entry of the configured sorted granularity list; an empty list makes the
     * constructor throw IndexOutOfBoundsException.
     */
    protected final int mFinestImageDownloadGranularityInSeconds;
    protected final List<Integer> mSortedImageDownloadGranularitiesInSeconds;

    /** Whether trickplay images may be downloaded on multiperiod manifests. */
    private final boolean mIsMultiPeriodSupported;

    /**
     * With mAdUrlMarker, lets URLs containing the marker be downloaded again even when the loop
     * has already fetched them.
     */
    private final boolean mShouldDownloadDuplicateImagesForAd;
    private final String mAdUrlMarker;

    protected final TimeSpan mDurationThresholdForCurrentTierMultipass;

    /**
     * When set, each success, failure and cancellation posts a trickplay event on the reporter's
     * content management event bus.
     */
    private final boolean mReportLiveTrickplayAcquisition;

    /**
     * Guards the cancel flag, the validation and stop/dispose sequences, and the in-progress key
     * set. Listener registration and notification synchronize on the listener list instead.
     */
    protected final Object mMutex = new Object();
    /**
     * Keys of the form periodId-chunkIndex for downloads currently under way in any loop, so two
     * loops do not fetch the same period and chunk at the same time.
     */
    protected final Set<String> mInProgressDownloads;
    protected final Map<ImageDownloadAttribute, ImageDownloadLoop> mDownloadLoopMap;
    /**
     * Futures of the running loops; stop() cancels them with interruption and then clears the
     * list.
     */
    protected final List<Future<Void>> mDownloadFutureList;
    protected ScheduledExecutorService mExecutor;
    /**
     * Cleared by stop(). Trimming also reads it to abandon deletion once the downloader has
     * stopped.
     */
    protected boolean mIsRunning;
    protected TrickplayManifest mTrickplayManifest;
    /** The backward download loop whose completion reports the download as finished. */
    protected ImageDownloadLoop mLastBackwardDownloadLoop;

    /**
     * Rolling trackers shared by all loops. In dispose(), their sums give the average bandwidth
     * and their medians give the reported time and latency.
     */
    private final RollingMedian mMedianDownloadSizeBytes;
    private final RollingMedian mMedianDownloadTimeNanos;
    private final RollingMedian mMedianDownloadLatencyNanos;
    
    /**
     * Its elapsed time is sent as time-to-ready with every listener status and reported as the
     * total time when the last backward loop finishes.
     */
    protected final Stopwatch mDownloadTrackerStopwatch = Stopwatch.createUnstarted(Tickers.androidTicker());
    /**
     * Once true, both validation methods return false, so every loop stops the downloader and
     * disposes it on its next pass.
     */
    protected boolean mIsCancelled = false;
    
    private final List<ImageDownloaderListener> mImageDownloaderListeners;
    
    /**
     * Records that readiness has already been announced, so later backward loops that finish with
     * a good success rate do not announce it again; volatile because loops run on different
     * threads.
     */
    private volatile boolean mIsReadyForConsumption = false;
    /**
     * The last status sent to listeners, replayed to any listener added later. A non-null
     * mSavedTimeToReady means a status exists.
     */
    private Boolean mSavedIsReady;
    private TimeSpan mSavedTimeToReady;
    /**
     * Keeps several loops that cross the cache limit at about the same moment from trimming at
     * once.
     */
    private boolean mIsTrimmingInProgress = false;

    /**
     * Downloader-wide totals. Each loop adds its own counts in stopLoop(), and dispose() reports
     * the totals and resets them.
     */
    private int mDownloadCount;
    private int mFailedCount;
    private int mCancelledCount;

    /**
     * Supplies the current base content URL from which each image URL is built.
     */
    private final ContentUrlSelector mContentUrlSelector;

    /**
     * Takes every collaborator and shared collection directly, while the public constructor passes
     * fresh defaults. Throws NullPointerException for a null argument and IllegalArgumentException
     * when the stream is not an image stream.
     */
    BaseImageDownloader(@Nonnull final Context appContext,
                        @Nonnull final ContentSessionContext sessionContext,
                        @Nonnull final StreamIndex imageStreamIndex,
                        @Nonnull final File rootDir,
                        @Nonnull final ImageDownloaderReporter imageDownloaderReporter,
                        @Nonnull final FileLockManager fileLockManager,
                        @Nonnull final DiskStorage diskStorage,
                        @Nonnull final ImageDownloaderConfig config,
                        @Nonnull final PrioritizingDownloadService prioritizingDownloadService,
                        @Nonnull final Set<String> inProgressDownloads,
                        @Nonnull final Map<ImageDownloadAttribute, ImageDownloadLoop> downloadLoopMap,
                        @Nonnull final List<Future<Void>> downloadFutureList,
                        @Nonnull final RollingMedian medianDownloadSizeBytes,
                        @Nonnull final RollingMedian medianDownloadTimeNanos,
                        @Nonnull final RollingMedian medianDownloadLatencyNanos,
                        @Nonnull final List<ImageDownloaderListener> imageDownloaderListeners) {
        mAppContext = Preconditions.checkNotNull(appContext, "appContext");
        mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        mManifestAvailabilityStartTimeMillis = sessionContext.getManifest().getAvailabilityStartTimeMillis();
        // A null result from the cast is rejected just below with IllegalArgumentException rather
        // than failing later.
        mImageStreamIndex = CastUtils.castTo(Preconditions.checkNotNull(imageStreamIndex, "imageStreamIndex"), ImageStreamIndexInterface.class);
        if (mImageStreamIndex == null) {
            throw new IllegalArgumentException("Given stream is not a image stream");
        }
        mRootDir = Preconditions.checkNotNull(rootDir, "rootDir");
        mImageDownloaderReporter = Preconditions.checkNotNull(imageDownloaderReporter, "imageDownloaderReporter");
        mDiskStorage = Preconditions.checkNotNull(diskStorage, "diskStorage");
        mImageFileManager = new ImageFileManager(fileLockManager, diskStorage, rootDir);
        mConfig = Preconditions.checkNotNull(config, "imageDownloaderConfig");
        mDownloadService = Preconditions.checkNotNull(prioritizingDownloadService, "prioritizingDownloadService");
        mInProgressDownloads = Preconditions.checkNotNull(inProgressDownloads, "inProgressDownloads");
        mDownloadLoopMap = Preconditions.checkNotNull(downloadLoopMap, "downloadLoopMap");
        mDownloadFutureList = Preconditions.checkNotNull(downloadFutureList, "downloadFutureList");
        mImageDownloadTimeout = mConfig.getImageDownloadTimeout();
        mImageDownloadRetryDelay = mConfig.getImageDownloadRetryDelay();
        mImageDownloadTickInterval = mConfig.getImageDownloadTickInterval();
        mMaxImageCacheSizeKB = (long) DataUnit.MEGABYTES.toKiloBytes(mConfig.getMaxImageCacheSizeMB());
        mImageHorizontalResolution = mConfig.getImageHorizontalResolution(mAppContext);
        mMinPercentageRequiredToShowThumbnails = mConfig.getMinPercentageRequiredToShowThumbnails();
        mSortedImageDownloadGranularitiesInSeconds = mConfig.getSortedImageDownloadGranularitiesInSeconds();
        mFinestImageDownloadGranularityInSeconds = mSortedImageDownloadGranularitiesInSeconds.get(mSortedImageDownloadGranularitiesInSeconds.size() - 1);
        mIsMultiPeriodSupported = mConfig.isMultiPeriodSupported();
        mShouldDownloadDuplicateImagesForAd = mConfig.shouldDownloadDuplicateImagesForAd();
        // Must be non-null because shouldDownloadDuplicateImage calls contains with it on every
        // URL.
        mAdUrlMarker = Preconditions.checkNotNull(mConfig.getAdUrlMaker(), "adUrlMarker");
        mDurationThresholdForCurrentTierMultipass = mConfig.getDurationThresholdForCurrentTierMultipass();
        mReportLiveTrickplayAcquisition = mConfig.getReportLiveTrickplayAcquisition();
        mMedianDownloadSizeBytes = Preconditions.checkNotNull(medianDownloadSizeBytes, "medianDownloadSizeBytes");
        mMedianDownloadTimeNanos = Preconditions.checkNotNull(medianDownloadTimeNanos, "medianDownloadTimeNanos");
        mMedianDownloadLatencyNanos = Preconditions.checkNotNull(medianDownloadLatencyNanos, "medianDownloadLatencyNanos");
        mImageDownloaderListeners = Preconditions.checkNotNull(imageDownloaderListeners, "imageDownloaderListeners");
        mContentUrlSelector = Preconditions.checkNotNull(mSessionContext.getContentUrlSelector(), "contentUrlSelector");
    }

    /**
     * Creates a new {@link BaseImageDownloader} without any special configuration.
     *
     * @param context the application context
     * @param sessionContext the {@link ContentSessionContext} that provides information about the content being used
     *                       in the current session. It is used to determine the time-window.
     * @param imageStreamIndex the {@link StreamIndex} that contains the thumbnail information.
     * @param imageStreamRootDir the root directory where the image tiles will be stored.
     * @param imageDownloaderReporter the reporter to use to log download metrics.
     */
    public BaseImageDownloader(@Nonnull final Context context,
                        @Nonnull final ContentSessionContext sessionContext,
                        @Nonnull final StreamIndex imageStreamIndex,
                        @Nonnull final File imageStreamRootDir,
                        @Nonnull final ImageDownloaderReporter imageDownloaderReporter) {
        // Each shared set, map, list and rolling median is a new instance, so nothing is shared
        // with another downloader; the configuration and the download service come from their
        // singletons.
        this(context, sessionContext, imageStreamIndex, imageStreamRootDir, imageDownloaderReporter, new FileLockManager(),
                new DiskStorage(), ImageDownloaderConfig.getInstance(), PrioritizingDownloadService.getInstance(),
                new HashSet<>(), new HashMap<>(), Lists.newArrayList(), new RollingMedian(), new RollingMedian(),
                new RollingMedian(), Lists.newArrayList());
    }

    /**
     * Validates the current ImageStreamIndex. Makes sure qualityLevels are present and cancels the download if not.
     * @return true if stream is good, false otherwise.
     */
    protected boolean validateImageStream() {
        // Runs at the top of every loop pass. Each failed check goes through cancelDownload, which
        // reports the cause, sets the cancel flag and sends a failure status to listeners.
        synchronized (mMutex) {
            if (mIsCancelled) {
                return false;
            }

            // Multiperiod manifests are always logged and are cancelled unless the configuration
            // allows them.
            if (mImageStreamIndex.getNumPeriods() > 1) {
                PlayerDLog.devf("ImageDownloader attempting download trickplay images on a multiperiod manifest");
                if (!mIsMultiPeriodSupported) {
                    cancelDownload(LiveTrickplayCancellationCause.MULTIPERIOD_MANIFEST);
                    return false;
                }
            }

            // For each period, the first failing check returns false: an empty quality level list,
            // no level at the finest granularity, or any invalid level.
            for (final String periodId : mImageStreamIndex.getAllPeriodIds()) {
                final ImageQualityLevelInterface[] sortedImageQualityLevels = mImageStreamIndex.getSortedImageQualityLevels(periodId);
                if (sortedImageQualityLevels.length == 0) {
                    PlayerDLog.devf("periodId: %s no image quality levels - stopping", periodId);
                    cancelDownload(LiveTrickplayCancellationCause.NO_QUALITY_LEVELS);
                    return false;
                }

                final ImageQualityLevelInterface qualityLevel = ImageDownloadUtil.selectQualityLevel(sortedImageQualityLevels, mFinestImageDownloadGranularityInSeconds);
                // toSeconds truncates, so a 2.5 s thumbnail counts as 2 s. With a finest
                // granularity of 2 s, that passes, while a 10 s thumbnail gives 10 > 2 and
                // cancels.
                int thumbnailDurationSeconds = (int) NANOSECONDS.toSeconds(qualityLevel.getThumbnailDurationNanos());
                if (thumbnailDurationSeconds > mFinestImageDownloadGranularityInSeconds) {
                    PlayerDLog.devf("periodId: %s no finest image quality level - stopping", periodId);
                    cancelDownload(LiveTrickplayCancellationCause.NO_FINEST_QUALITY_LEVEL);
                    return false;
                }

                for (final ImageQualityLevelInterface imageQualityLevel : sortedImageQualityLevels) {
                    final boolean isValid = validateImageQualityLevel(imageQualityLevel);
                    if (!isValid) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Called from validateImageStream while mMutex is held. Java monitors are reentrant, so
     * cancelDownload can take the same lock again here.
     */
    protected boolean validateImageQualityLevel(@Nonnull final ImageQualityLevelInterface imageQualityLevel) {
        Preconditions.checkNotNull(imageQualityLevel, "imageQualityLevel");

        if (mIsCancelled) {
            return false;
        }

        if (!imageQualityLevel.isInitialized()) {
            PlayerDLog.warnf("ImageQuality level is malformed, cancelling trickplay download");
            cancelDownload(LiveTrickplayCancellationCause.QUALITY_LEVEL_UNINITIALIZED);
            return false;
        }

        try {
            // Only the URL for index 0 is checked. An IllegalArgumentException while building it
            // is treated like an empty URL and cancels with the same cause.
            final String baseImageUrl = imageQualityLevel.getImageMediaUrl(0);
            if (Strings.isNullOrEmpty(baseImageUrl)) {
                PlayerDLog.warnf("Null or empty base image url, cancelling trickplay download");
                cancelDownload(LiveTrickplayCancellationCause.NULL_OR_EMPTY_URL);
                return false;
            }
        } catch (IllegalArgumentException e) {
            PlayerDLog.exceptionf(e, "Catching IllegalArgumentException while trying to extract image url: ");
            cancelDownload(LiveTrickplayCancellationCause.NULL_OR_EMPTY_URL);
            return false;
        }

        if (imageQualityLevel.getImageDurationNanos() == 0) {
            PlayerDLog.warnf("Image duration is 0, cancelling trickplay download");
            cancelDownload(LiveTrickplayCancellationCause.ZERO_IMAGE_DURATION);
            return false;
        }

        return true;
    }

    /**
     * Does not stop the loops itself. Each loop sees the cancel flag at its next validation and
     * then calls stop() and dispose().
     */
    private void cancelDownload(@Nonnull LiveTrickplayCancellationCause liveTrickplayCancellationCause) {
        synchronized (mMutex) {
            mImageDownloaderReporter.reportCancelled(liveTrickplayCancellationCause);
            mIsCancelled = true;
            //notify with a failure
            notifyListeners(false, new TimeSpan(mDownloadTrackerStopwatch));
        }
    }

    @Override
    public void stop() {
        // Idempotent: a call before the downloader runs, or a second call, returns immediately.
        synchronized (mMutex) {
            //if start was never called, or we called stop before, we should ignore subsequent calls
            if (!mIsRunning)
                return;

            mIsRunning = false;

            //safely shutdown any ongoing downloads
            for (final ImageDownloadLoop loop : mDownloadLoopMap.values()) {
                // stopLoop() cancels the loop's blocking adapter and adds its counts to the
                // downloader totals, which must happen before the map is cleared.
                loop.stopLoop();
            }

            mDownloadLoopMap.clear();

            for (final Future<Void> future: mDownloadFutureList) {
                // Interrupting the futures can wake loops from delay() sleeps; they then leave at
                // their running check, which stopLoop() has already cleared.
                future.cancel(true);
            }

            mDownloadFutureList.clear();
            // Listeners registered earlier receive nothing after this, although notifyListeners
            // still saves any later status for replay.
            mImageDownloaderListeners.clear();
            // shutdownNow also interrupts tasks that are still running and discards any queued
            // ones.
            mExecutor.shutdownNow();

            PlayerDLog.logf("%s stopped.", this.getClass().getSimpleName());
        }
    }

    protected long getImageCacheSizeKB() {
        // Walks the whole directory tree on every call, so the cost grows with the number of
        // tiles; trimming calls it once per deleted file.
        return (long) DataUnit.BYTES.toKiloBytes(DiskUtils.getSizeRecursiveInBytes(mRootDir));
    }

    @Override
    public void dispose() {
        synchronized (mMutex) {
            // stop() must be called first; calling this while running throws
            // IllegalStateException.
            Preconditions.checkState(!mIsRunning, "Can't call dispose() when running!");

            try {
                // A failed delete is only logged, so the statistics below are still reported.
                mDiskStorage.delete(mRootDir.getAbsolutePath());
            } catch (DiskIOException e) {
                PlayerDLog.warnf("%s failed to delete downloaded content at: %s, error: %s",
                                 this.getClass().getSimpleName(),
                                 mRootDir.getAbsolutePath(),
                                 e);
            }

            long downloadTimeNanos = (long) mMedianDownloadTimeNanos.getSum();
            // Total bytes over total download time from the sample sums, not from medians. With no
            // recorded time, the result is 0 instead of a division by zero.
            int avgBandwidthKbps = downloadTimeNanos == 0 ? 0 : (int) DataUnit.BITS.toKiloBits(DownloadStatistics.getBitRateSeconds((long) mMedianDownloadSizeBytes.getSum(), downloadTimeNanos));
            // Both values are medians of the per-download samples, converted from nanoseconds to
            // milliseconds.
            long avgDownloadTimeMillis = NANOSECONDS.toMillis((long) mMedianDownloadTimeNanos.getMedian());
            long avgDownloadLatencyMillis = NANOSECONDS.toMillis((long) mMedianDownloadLatencyNanos.getMedian());

            mImageDownloaderReporter.reportDisposed(mDownloadCount, mFailedCount, mCancelledCount, avgBandwidthKbps, avgDownloadTimeMillis, avgDownloadLatencyMillis, getImageDownloaderStrategy());

            // Reset after reporting, so a repeated dispose() from another loop reports zeros
            // rather than counting the same downloads twice.
            mDownloadCount = 0;
            mFailedCount = 0;
            mCancelledCount = 0;
        }
    }

    @Nonnull
    @Override
    public TrickplayManifest getTrickplayManifest() {
        synchronized (mMutex) {
            return mTrickplayManifest;
        }
    }

    @Override
    public void addListener(@Nonnull ImageDownloaderListener imageDownloaderListener) {
        // Synchronizes on the list itself, so registering a listener does not wait on mMutex.
        synchronized (mImageDownloaderListeners) {
            mImageDownloaderListeners.add(Preconditions.checkNotNull(imageDownloaderListener, "imageDownloaderListener"));

            // Replays the last saved status right away, so a listener added after readiness or
            // cancellation still learns of it. mSavedIsReady is always saved together with
            // mSavedTimeToReady, so it is non-null here.
            if (mSavedTimeToReady != null) {
                imageDownloaderListener.onStatusUpdated(mSavedIsReady, mSavedTimeToReady, getImageDownloaderStrategy());
            }
        }
    }

    @Override
    public void notifyListeners(final boolean isReady, @Nonnull final TimeSpan timeToReady) {
        synchronized (mImageDownloaderListeners) {
            // Saved before notifying, so listeners added later receive the same status through
            // addListener.
            mSavedIsReady = isReady;
            mSavedTimeToReady = Preconditions.checkNotNull(timeToReady, "timeToReady");
            
            for (final ImageDownloaderListener listener : mImageDownloaderListeners) {
                listener.onStatusUpdated(isReady, timeToReady, getImageDownloaderStrategy());
            }
        }
    }

    /**
     * Converts a chunkIndex/thumbnailIndex tuples to the corresponding trickplay timecode in millis.
     * @param chunkIndex the index of the thumbnail's chunk
     * @param thumbnailIndex the index of the thumbnail within it's chunk
     * @param imageQualityLevel the quality level of the thumbnail
     * @return the timecode in millis of the given thumbnail
     */
    protected long getThumbnailTimecodeMillis(final long chunkIndex,
                                              final int thumbnailIndex,
                                              @Nonnull final ImageQualityLevelInterface imageQualityLevel) {
        Preconditions.checkNotNull(imageQualityLevel, "qualityLevel");
        // Example: with an availability start of 1,000,000 ms and a thumbnail at 30 s of media
        // time (30,000,000,000 ns), the result is 1,030,000 ms.
        return mManifestAvailabilityStartTimeMillis + NANOSECONDS.toMillis(imageQualityLevel.getThumbnailTimeInNanos(chunkIndex, thumbnailIndex));
    }

    protected boolean isAfterWindowEnd(final long mediaTimeMillis,
                                       @Nonnull final ImageQualityLevelInterface imageQualityLevel) {

        Preconditions.checkNotNull(imageQualityLevel, "qualityLevel");

        // Absolute window end plus the level's availability time offset. Example: window end 60 s,
        // availability start 0 and offset 4 s give 64,000 ms, so a time of 63,000 ms is still
        // inside.
        final long mediaTimeWindowEndMillis = NANOSECONDS.toMillis(mSessionContext.getState().getMediaTimeWindowEndNanos()) + mManifestAvailabilityStartTimeMillis
                + TimeUnit.SECONDS.toMillis(imageQualityLevel.getAvailabilityTimeOffsetSeconds());

        return mediaTimeMillis > mediaTimeWindowEndMillis;
    }

    protected boolean isBeforeWindowStart(final long mediaTimeMillis) {
        // No availability offset is added at the start edge, unlike isAfterWindowEnd.
        final long mediaTimeWindowStartMillis = NANOSECONDS.toMillis(mSessionContext.getState().getMediaTimeWindowStartNanos()) + mManifestAvailabilityStartTimeMillis;

        return mediaTimeMillis < mediaTimeWindowStartMillis;
    }

    protected boolean isChunkAvailable(final long chunkIndex, @Nonnull final ImageQualityLevelInterface imageQualityLevel) {
        Preconditions.checkNotNull(imageQualityLevel, "imageQualityLevel");
        // A chunk is available when its first image's end time is within the offset window end.
        // Example: first image at 50,000 ms with 10 s images ends at 60,000 ms and passes against
        // an end of 64,000 ms.
        long mediaTimeStartMillis = getThumbnailTimecodeMillis(chunkIndex, 0, imageQualityLevel); //Consider the first image in the chunk
        long mediaTimeEndMillis = mediaTimeStartMillis + NANOSECONDS.toMillis(imageQualityLevel.getImageDurationNanos());

        return !isAfterWindowEnd(mediaTimeEndMillis, imageQualityLevel);
    }

    protected void trimIfMaxSizeExceeded() {
        // Called after each successful download. The directory is measured before any lock is
        // taken, and only the flag check below is synchronized.
        if (getImageCacheSizeKB() > mMaxImageCacheSizeKB) {
            synchronized (mMutex) {
                if (mIsTrimmingInProgress) return; //Only run one instance of trim at a time
                mIsTrimmingInProgress = true;
            }

            // Double the granularity of the image download loops to reduce the number of images in the map for trimming.
            for (final ImageDownloadLoop loop : mDownloadLoopMap.values()) {
                // Each loop then skips twice as many thumbnails per step, so fewer new images are
                // added while the cache is trimmed.
                loop.doubleGranularity();
            }

            // Delete every other thumbnail.
            final Long[] timecodes = mTrickplayManifest.getTimecodeToFilepathMap().keySet().toArray(new Long[]{});
            int deleteCount = 0;
            for (int i = 0; i < timecodes.length; i += 2) {
                if (!mIsRunning) return; //Shutdown when stopped

                final long timecodeMillis = timecodes[i];

                try {
                    final Map.Entry<Long, String> entry = mTrickplayManifest.getClosest(timecodeMillis);
                    if (entry == null) {
                        continue;
                    }

                    final String filepath = entry.getValue();

                    // If deleting the file or the manifest entry throws ContentException, the
                    // failure is logged and trimming moves on to the next even position.
                    mImageFileManager.deleteFile(new File(filepath));
                    mTrickplayManifest.delete(timecodeMillis);

                    ++deleteCount;
                    PlayerDLog.warnf("ImageDownloader trimmed image timecodeMillis: %s, totalImageCacheSizeKb: %s", timecodeMillis, getImageCacheSizeKB());
                } catch (final ContentException e) {
                    PlayerDLog.warnf("ImageDownloader failed to delete image at timecodeMillis: %s, error: %s", timecodeMillis, e);
                }
            }

            final String msg = String.format(Locale.ENGLISH,
                    "maxImageCacheSizeKB: %s postTrimImageCacheSizeKB: %s deleteCount: %s ",
                    mMaxImageCacheSizeKB,
                    getImageCacheSizeKB(),
                    deleteCount);

            PlayerDLog.warnf("ImageDownloader trimming complete: %s", msg);
            // The same summary is logged and reported, with the post-trim size measured again from
            // disk.
            mImageDownloaderReporter.reportTrimmed(msg);

            mIsTrimmingInProgress = false;
        }
    }

    /**
     * One worker that walks the thumbnail grid in a single direction at its attribute's
     * granularity, blocking on one download per step. call() runs until stopLoop() clears its
     * running flag or a terminating condition returns. Its position is the period, chunk index and
     * thumbnail index, plus the quality level chosen for that period.
     */
    protected class ImageDownloadLoop implements Callable<Void> {

        private final BlockingDownloadAdapter mBlockingDownloadAdapter;
        private final ImageDownloadRetryPolicy mRetryPolicy;
        @Nonnull private final ImageDownloadAttribute mImageDownloadAttribute;
        /**
         * URLs fetched by this loop only, used to skip repeats unless the ad duplicate rule
         * applies; other loops keep their own sets.
         */
        private final HashSet<String> mDownloadedImageUrls = Sets.newHashSet();

        /**
         * Per-loop tallies. stopLoop() logs them and adds the counts to the downloader totals.
         */
        private int mLoopDownloadCount;
        private int mLoopFailedCount;
        private int mLoopCancelledCount;

        private long mLoopDownloadSizeBytes;
        private long mLoopDownloadTimeNanos;
        private long mLoopDownloadLatencyNanos;

        /**
         * Priority size hint for the next request, updated from each successful download's byte
         * count.
         */
        private int mEstimatedSizeBytes = ESTIMATED_IMAGE_SIZE_BYTES;

        /**
         * Consecutive failures on the current chunk, passed to the retry policy and reset to 0
         * whenever the loop advances to a new chunk.
         */
        private int mRetryCount;
        /**
         * Shadows the downloader's flag. It is volatile because stop() and other threads call
         * stopLoop() while call() polls it.
         */
        private volatile boolean mIsRunning = true;

        /**
         * Current position. updatePeriod() and advanceToNextThumbnail() change it, and
         * updatePeriod() may also switch mImageQualityLevel to a level of the new period.
         */
        private long mChunkIndex;
        private int mThumbnailIndex;
        private String mPeriodId;
        private ImageQualityLevelInterface mImageQualityLevel;

        private ImageDownloadLoop(@Nonnull final ImageQualityLevelInterface startImageQualityLevel,
                                  @Nonnull final BlockingDownloadAdapter blockingDownloadAdapter,
                                  @Nonnull final ImageDownloadAttribute imageDownloadAttribute,
                                  final long startChunkIndex,
                                  @Nonnull final String startPeriod,
                                  final int startThumbnailIndex,
                                  @Nonnull final ImageDownloadRetryPolicy retryPolicy) {
            mImageQualityLevel = Preconditions.checkNotNull(startImageQualityLevel, "startImageQualityLevel");
            mBlockingDownloadAdapter = Preconditions.checkNotNull(blockingDownloadAdapter, "blockingDownloadAdapter");
            mImageDownloadAttribute = Preconditions.checkNotNull(imageDownloadAttribute);
            mChunkIndex = startChunkIndex;
            mPeriodId = Preconditions.checkNotNull(startPeriod, "startPeriod");
            mThumbnailIndex = startThumbnailIndex;
            mRetryPolicy = Preconditions.checkNotNull(retryPolicy, "retryPolicy");
        }

        protected ImageDownloadLoop(@Nonnull final ImageQualityLevelInterface startImageQualityLevel,
                                    @Nonnull final BlockingDownloadAdapter blockingDownloadAdapter,
                                    @Nonnull final ImageDownloadAttribute imageDownloadAttribute,
                                    final long startChunkIndex,
                                    @Nonnull final String startPeriod,
                                    final int startThumbnailIndex) {
            // The default retry policy is built from this loop's attribute and the downloader's
            // reporter.
            this(startImageQualityLevel, blockingDownloadAdapter, imageDownloadAttribute, startChunkIndex, startPeriod, startThumbnailIndex,
                    new ImageDownloadRetryPolicy(imageDownloadAttribute, BaseImageDownloader.this.mImageDownloaderReporter));
        }

        public void stopLoop() {
            // Makes the method run at most once, so the loop's counts are added to the totals only
            // once even when both stop() and the loop itself call it.
            if (!mIsRunning) {
                return;
            }

            mIsRunning = false;
            mBlockingDownloadAdapter.cancel();

            PlayerDLog.logf("ImageDownloader %s stopped aggregate stats totalDownloads: %s totalFailed: %s totalCancelled: %s totalDownloadSizeKB: %s totalDownloadTimeMillis: %s totalDownloadLatencyMillis: %s",
                    mImageDownloadAttribute,
                    mLoopDownloadCount,
                    mLoopFailedCount,
                    mLoopCancelledCount,
                    (long) DataUnit.BYTES.toKiloBytes(mLoopDownloadSizeBytes),
                    NANOSECONDS.toMillis(mLoopDownloadTimeNanos),
                    NANOSECONDS.toMillis(mLoopDownloadLatencyNanos));

            // Adds this loop's counts to the totals that dispose() reports and resets.
            mDownloadCount += mLoopDownloadCount;
            mFailedCount += mLoopFailedCount;
            mCancelledCount += mLoopCancelledCount;
        }

        public void doubleGranularity() {
            // Takes effect at the next advanceToNextThumbnail(), which reads the step size from
            // the attribute.
            mImageDownloadAttribute.doubleGranularityFactor();
            PlayerDLog.logf("ImageDownloader %s doubled download granularity.", mImageDownloadAttribute);
        }

        @Nullable
        @Override
        public Void call() {
            PlayerDLog.logf("ImageDownloader starting download loop: %s periodId: %s chunkIndex: %s thumbnailIndex: %s qualityLevel: %s cacheSize: %s",
                    mImageDownloadAttribute,
                    mPeriodId,
                    mChunkIndex,
                    mThumbnailIndex,
                    mImageQualityLevel,
                    getImageCacheSizeKB());

            // Each pass validates, checks the window edge for its direction, skips unavailable,
            // duplicate or in-progress chunks, then downloads one image and acts on the result.
            while (mIsRunning) {
                synchronized (mMutex) {
                    // A failed validation stops every loop and deletes the cache through the outer
                    // stop() and dispose(), then ends this loop.
                    if (!validateImageStream()) {
                        stop();
                        dispose();
                        return null;
                    }
                }

                // Determine if we need to stop downloading because we are out of scope of the window
                final long mediaTimeMillis = getThumbnailTimecodeMillis(mChunkIndex, mThumbnailIndex, mImageQualityLevel);
                switch (mImageDownloadAttribute.getDirection()) {
                    case FORWARD:
                        // A forward loop past the window end sleeps one retry delay and re-checks
                        // the same position. updatePeriod() switches period and quality level if
                        // that timestamp now maps to another period.
                        if (isAfterWindowEnd(mediaTimeMillis, mImageQualityLevel)) {
                            PlayerDLog.devf("ImageDownloader %s periodId: %s chunkIndex: %s out of bounds, delaying.",
                                    mImageDownloadAttribute,
                                    mPeriodId,
                                    mChunkIndex);

                            delay(mImageDownloadRetryDelay);
                            updatePeriod();
                            continue;
                        }
                        break;
                    case BACKWARD:
                        // A backward loop that reaches a time before the window start is finished:
                        // it stops itself and judges its success rate.
                        if (isBeforeWindowStart(mediaTimeMillis)) {
                            stopLoop();

                            // Example: 18 successes and 2 failures give 18 / 20 = 0.9. Cancelled
                            // downloads are not part of the rate.
                            int totalCount = mLoopDownloadCount + mLoopFailedCount;
                            float imageRetrievalRate = 0.0f;
                            if (totalCount != 0) {
                                imageRetrievalRate = ((float) mLoopDownloadCount) / totalCount;
                            }

                            PlayerDLog.logf("ImageDownloader %s periodId: %s chunkIndex: %s download loop completed, stopping. Success rate:%.2f",
                                            mImageDownloadAttribute,
                                            mPeriodId,
                                            mChunkIndex,
                                            imageRetrievalRate);

                            // The rate must be strictly above the configured minimum. A loop with
                            // no finished downloads (0 of 0) neither announces readiness nor
                            // cancels.
                            if (imageRetrievalRate > mMinPercentageRequiredToShowThumbnails) {
                                // notify listeners that its time to save and render images
                                if (!mIsReadyForConsumption && totalCount != 0) {
                                    mIsReadyForConsumption = true;
                                    notifyListeners(true, new TimeSpan(mDownloadTrackerStopwatch));
                                }
                            } else if (totalCount != 0) {
                                // Too many failed downloads, cancel the whole download
                                synchronized (mMutex) {
                                    // A low success rate cancels the whole downloader: it reports
                                    // the threshold cause, sends a failure status, stops every
                                    // loop and deletes the cache.
                                    mIsCancelled = true;
                                    mImageDownloaderReporter.reportCancelled(LiveTrickplayCancellationCause.THUMBNAIL_DOWNLOAD_FAILURE_THRESHOLD_EXCEEDED);
                                    notifyListeners(false, new TimeSpan(mDownloadTrackerStopwatch));
                                    stop();
                                    dispose();
                                }
                                return null;
                            }

                            // Only the loop designated as the last backward loop reports the
                            // overall finish, with the elapsed tracking time.
                            if (this == mLastBackwardDownloadLoop) {
                                mImageDownloaderReporter.reportFinished(new TimeSpan(mDownloadTrackerStopwatch), getImageDownloaderStrategy());
                            }
                            // Goes back to the while condition, which stopLoop() has made false,
                            // so the loop exits and returns null.
                            continue;
                        }
                        break;
                    default:
                        throw new IllegalStateException(String.format(Locale.ENGLISH,
                                                                      "Unknown download direction: %s",
                                                                      mImageDownloadAttribute));
                }

                // For backward loops, a chunk whose first image would end beyond the offset window
                // end is skipped by stepping toward earlier chunks.
                if (mImageDownloadAttribute.getDirection() == DownloadDirection.BACKWARD && !isChunkAvailable(mChunkIndex, mImageQualityLevel)) {
                    PlayerDLog.devf("ImageDownloader %s periodId: %s chunkIndex: %s not available yet, advancing.",
                            mImageDownloadAttribute,
                            mPeriodId,
                            mChunkIndex);

                    advanceToNextChunk();
                    continue;
                }

                // Download the chunk if it hasn't been downloaded, is not in progress, and is in scope
                final String imageUrl = mImageStreamIndex.getImageUrl(
                        mContentUrlSelector.getCurrentContentUrl().getUrl(),
                        mImageQualityLevel, (int) mChunkIndex, mPeriodId);

                // Skips URLs this loop has already fetched, except ad URLs when duplicate ad
                // downloads are enabled.
                if (!shouldDownloadDuplicateImage(imageUrl) && mDownloadedImageUrls.contains(imageUrl)) {
                    PlayerDLog.devf("ImageDownloader %s periodId: %s chunkIndex: %s already downloaded, advancing.",
                            mImageDownloadAttribute,
                            mPeriodId,
                            mChunkIndex);

                    advanceToNextChunk();
                    continue;
                }

                // The key ignores quality level and thumbnail index, so a claim covers that chunk
                // of that period for every loop.
                String inProgressDownloadKey = String.format(Locale.ENGLISH, "%s-%s", mPeriodId, mChunkIndex);
                synchronized (mMutex) {
                    // The check and the add happen in one mMutex hold, so two loops cannot both
                    // claim the same key.
                    if (mInProgressDownloads.contains(inProgressDownloadKey)) {
                        PlayerDLog.devf("ImageDownloader %s periodId: %s chunkIndex: %s download already in-progress, advancing.",
                                mImageDownloadAttribute,
                                mPeriodId,
                                mChunkIndex);

                        advanceToNextChunk();
                        continue;
                    }

                    mInProgressDownloads.add(inProgressDownloadKey);
                }

                // The callback is given the file manager, the trickplay manifest and the loop's
                // full current position when the request is built.
                final ImageDownloadSaveCallback saveCallback =
                        new ImageDownloadSaveCallback(mImageFileManager, mTrickplayManifest, mManifestAvailabilityStartTimeMillis, mImageDownloadAttribute, mImageQualityLevel,
                                mChunkIndex, mThumbnailIndex, mPeriodId, imageUrl, mImageStreamIndex, mImageHorizontalResolution, mContentUrlSelector);

                final long downloadTimeoutNanos = mImageDownloadTimeout.getTotalNanoSeconds();
                // Sent at auxiliary priority, with the latest size estimate and the configured
                // timeout in nanoseconds.
                final BasicDownloadRequest downloadRequest = new BasicDownloadRequest(imageUrl, saveCallback, mBlockingDownloadAdapter, downloadTimeoutNanos,
                        new DownloadRequestPriority(PriorityTier.AUXILIARY, mEstimatedSizeBytes, 0),
                        true,
                        false);

                PlayerDLog.devf("ImageDownloader %s downloading: %s, periodId: %s, chunkIndex: %s",
                        mImageDownloadAttribute,
                        imageUrl,
                        mPeriodId,
                        mChunkIndex);

                // Blocks this loop's thread until the request ends as success, failure or
                // cancellation.
                final BlockingDownloadAdapter.BlockingDownloadResult downloadResult =
                        mBlockingDownloadAdapter.submitRequestAndBlock(downloadRequest, false);

                synchronized (mMutex) {
                    // Finished attempt one way or another, release the lock allowing this image to be re-downloaded if necessary
                    mInProgressDownloads.remove(inProgressDownloadKey);
                }

                switch (downloadResult.getType()) {
                    case SUCCESS: {
                        // Counted as a success before the statistics are checked, so a success
                        // without statistics still counts.
                        mLoopDownloadCount++;
                        final DownloadStatistics downloadStatistics = downloadResult.getStatistics();

                        if (mReportLiveTrickplayAcquisition) {
                            mImageDownloaderReporter.getContentManagementEventBus().postEvent(new TrickPlayDownloadSuccessEvent(imageUrl, downloadStatistics, new LiveTrickplayInformationHolder(mChunkIndex, mImageQualityLevel)));
                        }

                        // Statistics can be null; in that case no samples or size estimate are
                        // updated, but the URL is still recorded and the loop still advances.
                        if (downloadStatistics != null) {
                            long downloadedSizeBytes = downloadStatistics.getBytesProcessed();
                            mLoopDownloadSizeBytes += downloadedSizeBytes;
                            mMedianDownloadSizeBytes.addSample(downloadedSizeBytes);

                            final long downloadTimeNanos = downloadStatistics.getTotalTimeInNanos();
                            mLoopDownloadTimeNanos += downloadTimeNanos;
                            mMedianDownloadTimeNanos.addSample(downloadTimeNanos);

                            final long downloadLatencyNanos = downloadStatistics.getLatencyInNanos();
                            mLoopDownloadLatencyNanos += downloadLatencyNanos;
                            mMedianDownloadLatencyNanos.addSample(downloadLatencyNanos);

                            // Narrowed to int for the next request's priority hint.
                            mEstimatedSizeBytes = (int) downloadedSizeBytes;

                            PlayerDLog.devf("ImageDownloader %s download successful url: %s periodId: %s chunkIndex: %s downloadSizeKB: %s downloadTimeMillis: %s downloadLatencyMillis: %s",
                                    mImageDownloadAttribute,
                                    imageUrl,
                                    mPeriodId,
                                    mChunkIndex,
                                    (long) DataUnit.BYTES.toKiloBytes(downloadedSizeBytes),
                                    NANOSECONDS.toMillis(downloadTimeNanos),
                                    NANOSECONDS.toMillis(downloadLatencyNanos));
                        }

                        mDownloadedImageUrls.add(imageUrl);

                        advanceToNextChunk();
                        // Trimming runs on this loop's own thread, right after advancing past the
                        // chunk it just downloaded.
                        trimIfMaxSizeExceeded();
                        break;
                    }
                    case FAILURE: {
                        // Example: the third failure in a row on one chunk passes 3 to the policy.
                        // The count resets when the loop moves to another chunk.
                        mRetryCount += 1;

                        if (mReportLiveTrickplayAcquisition) {
                            mImageDownloaderReporter.getContentManagementEventBus().postEvent(new TrickPlayDownloadErrorEvent(imageUrl, downloadResult.getException(), downloadResult.getStatistics(), new LiveTrickplayInformationHolder(mChunkIndex, mImageQualityLevel)));
                        }

                        boolean retry = mRetryPolicy.shouldRetryWithDownloadFailure(imageUrl, downloadResult.getException(), mRetryCount, (int) mChunkIndex);

                        // On a retry the loop sleeps and tries the same position again. Otherwise
                        // it gives up on the chunk and counts one failure, however many attempts
                        // were made.
                        if (retry) {
                            delay(mImageDownloadRetryDelay);
                        } else {
                            advanceToNextChunk();

                            mLoopFailedCount++;
                        }
                        break;
                    }
                    case CANCELLED: {
                        // A cancellation does not advance, so the same position is tried again on
                        // the next pass unless the loop has been stopped.
                        mLoopCancelledCount++;

                        if (mReportLiveTrickplayAcquisition) {
                            mImageDownloaderReporter.getContentManagementEventBus().postEvent(new TrickPlayDownloadCancelledEvent(imageUrl, downloadResult.getStatistics(), new LiveTrickplayInformationHolder(mChunkIndex, mImageQualityLevel)));
                        }

                        PlayerDLog.devf("ImageDownloader %s download cancelled for: %s, periodId: %s, chunkIndex: %s",
                                mImageDownloadAttribute,
                                imageUrl,
                                mPeriodId,
                                mChunkIndex);
                        break;
                    }
                    default:
                        throw new IllegalStateException(String.format(Locale.ENGLISH,
                                                                      "ImageDownloader unexpected result type: %s",
                                                                      downloadResult.getType()));
                }
            }

            return null;
        }

        private void advanceToNextChunk() {
            // Steps thumbnails until the chunk index changes, the period switches, or a step
            // cannot be made. It then resets the retry count and sleeps one tick interval.
            while (advanceToNextThumbnail()) {
                // Keep advancing until we hit another chunk or are out of bounds
            }

            mRetryCount = 0;

            // Throttle to avoid hammering with too many calls
            delay(mImageDownloadTickInterval);
        }

        private boolean advanceToNextThumbnail() {
            final int thumbnailDurationSeconds = (int) NANOSECONDS.toSeconds(mImageQualityLevel.getThumbnailDurationNanos());
            // The attribute derives the step size in thumbnails from the thumbnail duration,
            // truncated to whole seconds.
            int thumbnailIncrement = mImageDownloadAttribute.getDownloadGranularityInThumbnails(thumbnailDurationSeconds);
            final int totalThumbnailPerChunk = mImageQualityLevel.getTotalThumbnailPerChunk();
            // Zero thumbnails per chunk would divide by zero below. Returning false ends the
            // caller's stepping loop without moving.
            if (totalThumbnailPerChunk == 0) {
                PlayerDLog.warnf(String.format(Locale.ENGLISH, "Invalid Number of Thumbnail Per Chunk: %s", totalThumbnailPerChunk));
                return false;
            }
            switch (mImageDownloadAttribute.getDirection()) {
                case FORWARD:
                    break;
                case BACKWARD:
                    // Backward loops step toward earlier thumbnails, so the step becomes negative.
                    thumbnailIncrement *= -1;
                    break;
                default:
                    throw new IllegalStateException(String.format(
                            Locale.ENGLISH,
                            "Unknown download direction: %s",
                            mImageDownloadAttribute.getDirection()));
            }

            final int oldThumbnailIndex = mThumbnailIndex;
            final long oldChunkIndex = mChunkIndex;
            // Wraps the index into 0 to total-1. Java's % keeps the dividend's sign, so negative
            // results have total added. Example: total 4, index 1, step -3 gives -2, then -2 % 4 =
            // -2, then 2.
            mThumbnailIndex += thumbnailIncrement;
            mThumbnailIndex %= totalThumbnailPerChunk;
            mThumbnailIndex = mThumbnailIndex < 0 ? mThumbnailIndex + totalThumbnailPerChunk : mThumbnailIndex;

            // Floor of the unwrapped index over the chunk size gives the chunk change. In the
            // example, floor(-2 / 4) = -1 moves back one chunk. Forward, index 3 plus step 2 gives
            // floor(5 / 4) = 1 and thumbnail 1.
            mChunkIndex = (long) Math.floor((double) (oldThumbnailIndex + thumbnailIncrement) / (double) totalThumbnailPerChunk) + oldChunkIndex;

            PlayerDLog.devf("ImageDownloader %s advanceToNextThumbnail periodId: %s, chunkIndex: %s, thumbnailIndex: %s",
                    mImageDownloadAttribute,
                    mPeriodId,
                    mChunkIndex,
                    mThumbnailIndex);

            // updatePeriod() is evaluated first on every step. Stepping continues only when the
            // period did not change and the chunk index stayed the same.
            return !updatePeriod() /*If this won't cause mPeriod to be updated*/ && oldChunkIndex == mChunkIndex;
        }

        /**
         * Maps the current position's timestamp to a period. On a change, it picks a quality level
         * of the new period and recomputes chunk and thumbnail from that same timestamp. Returns
         * true on a change or when no period matches.
         */
        private boolean updatePeriod() {

            final long thumbnailTimecodeNanos = mImageQualityLevel.getThumbnailTimeInNanos(mChunkIndex, mThumbnailIndex);
            String mappedPeriodId = mImageStreamIndex.getPeriodIdWithTimestampNanos(thumbnailTimecodeNanos);
            if (mappedPeriodId == null) {
                //Unexpected situation: highly unlikely to encounter this with proper Time validation
                PlayerDLog.devf("ImageDownloader %s went beyond the start of the first period", mImageDownloadAttribute);
                // Reported as a change, so the caller's thumbnail stepping stops instead of moving
                // further beyond the first period.
                return true;
            }

            if (!mappedPeriodId.equals(mPeriodId)) {
                PlayerDLog.devf("ImageDownloader %s before updating period, timestamp: %s periodId: %s chunkIndex: %s thumbnailIndex: %s ",
                        mImageDownloadAttribute,
                        thumbnailTimecodeNanos,
                        mPeriodId,
                        mChunkIndex,
                        mThumbnailIndex
                );

                mPeriodId = mappedPeriodId;
                // Quality levels of the new period, filtered against the configured horizontal
                // resolution before one is chosen.
                final ImageQualityLevelInterface[] newPeriodIQLs = ImageDownloadUtil.filterImageQualities(
                        mImageStreamIndex.getSortedImageQualityLevels(mPeriodId), mImageHorizontalResolution);

                switch (mImageDownloadAttribute.getDirection()) {
                    case FORWARD:
                        // Forward loops take the first filtered level, while backward loops select
                        // one by their download granularity in seconds.
                        mImageQualityLevel = newPeriodIQLs[0];
                        break;
                    case BACKWARD:
                        mImageQualityLevel = ImageDownloadUtil.selectQualityLevel(newPeriodIQLs,
                                mImageDownloadAttribute.getDownloadGranularitySeconds());
                        break;
                    default:
                        throw new IllegalStateException(String.format(Locale.ENGLISH, "Unknown download direction: %s", mImageDownloadAttribute.getDirection()));
                }

                // Recomputing from the timestamp keeps the position at the same media time even
                // when the new level's chunk layout differs.
                mChunkIndex = mImageQualityLevel.getChunkIndexFromNanos(thumbnailTimecodeNanos);
                mThumbnailIndex = mImageQualityLevel.getThumbnailIndexFromNanos(thumbnailTimecodeNanos);

                PlayerDLog.devf("ImageDownloader %s after updating period, timestamp: %s periodId: %s chunkIndex: %s thumbnailIndex: %s ",
                        mImageDownloadAttribute,
                        thumbnailTimecodeNanos,
                        mPeriodId,
                        mChunkIndex,
                        mThumbnailIndex
                );
                return true;
            }

            return false;
        }

        private void delay(@Nonnull final TimeSpan timeSpan) {
            // A zero span returns at once without sleeping.
            if (timeSpan.isZero()) {
                return;
            }

            try {
                // An interruption is logged and swallowed, and the loop then continues to its
                // running check.
                Thread.sleep(timeSpan.getTotalMilliseconds());
            } catch (InterruptedException e) {
                // This exception can occur when stopping the download threads. Not worth an alarm.
                PlayerDLog.warnf("ImageDownloader %s interrupted during sleep, the downloader is likely being stopped, note: %s, periodId: %s chunkIndex: %s",
                                 mImageDownloadAttribute,
                                 e,
                                 mPeriodId,
                                 mChunkIndex);
            }
        }
    }

    private boolean shouldDownloadDuplicateImage(@Nonnull final String imageUrl) {
        Preconditions.checkNotNull(imageUrl, "imageUrl");
        // True only when ad duplicates are enabled and the URL contains the configured marker;
        // such URLs bypass the per-loop duplicate check.
        return mShouldDownloadDuplicateImagesForAd && imageUrl.contains(mAdUrlMarker);
    }
}
