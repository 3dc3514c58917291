package com.amazon.avod.content.image;

import android.content.Context;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * An image downloader that downloads multiple images of different resolutions starting from a
 * certain {time to be determined} interval in the back buffer.
 *
 * This downloader guarantees sequential download of backbuffer image download loops in order to prevent
 * exceeding the thumbnail cache size when too many backbuffer intervals are being downloaded in
 * parallel.
 */
public class MultipassImageDownloader extends BaseImageDownloader {

    /** Wraps the set of backward loops so that they run sequentially, allowing cancellation in the middle. */
    private CompoundCallable mOrderedDownloadLoops;

    public MultipassImageDownloader(@Nonnull Context context, @Nonnull ContentSessionContext sessionContext,
            @Nonnull StreamIndex streamIndex,
            @Nonnull File imageCacheDirectory,
            @Nonnull ImageDownloaderReporter imageDownloaderReporter) {
        super(context, sessionContext, streamIndex, imageCacheDirectory, imageDownloaderReporter);
    }

    @Override
    public void start() {
        synchronized (mMutex) {
            // Don't allow for duplicate requests.
            if (mIsRunning) {
                return;
            }

            /**
             * Performs validation on the imageStream and downloadDuration requested. If there is some
             * issue with one of the parameters then it exits.
             */
            if (!validateImageStream()) {
                return;
            }

            // The flag is set under mMutex before any loop is scheduled, so concurrent start calls
            // schedule loops only once.
            mIsRunning = true;
            final long mediaTimeWindowEndNanos = mSessionContext.getState().getMediaTimeWindowEndNanos();
            final String periodId = mImageStreamIndex.getPeriodIdWithTimestampNanos(mediaTimeWindowEndNanos);
            // The filtered array must not be empty, since index 0 is read unchecked below as the
            // finest quality.
            final ImageQualityLevelInterface sortedImageQualityLevels[] = ImageDownloadUtil.filterImageQualities(mImageStreamIndex.getSortedImageQualityLevels(periodId),
                    mImageHorizontalResolution);
            mImageDownloaderReporter.reportQualitySelected(sortedImageQualityLevels[0].getThumbnailWidthInPixels(), ImageDownloadStrategy.MULTIPASS);
            
            // An existing manifest is kept, so entries recorded earlier survive a restart. New
            // dimensions come from the finest quality.
            if ( mTrickplayManifest == null ) {
                mTrickplayManifest = new LiveTrickplayManifest(
                        sortedImageQualityLevels[0].getThumbnailWidthInPixels(),
                        sortedImageQualityLevels[0].getThumbnailHeightInPixels());
            }

            // One thread per DownloadDirection lets the forward loop run beside the compound
            // backward callable, while the backward loops run one after another.
            mExecutor = ScheduledExecutorBuilder
                    .newBuilderFor(this)
                    .withFixedThreadPoolSize(DownloadDirection.values().length).build();
            final StringBuilder downloadAttributesBuilder = new StringBuilder();

            /**
             * Forward Loop begins downloading images from the finest quality up.
             */
            final ImageDownloadAttribute forwardImageDownloadAttribute = new ImageDownloadAttribute(DownloadDirection.FORWARD, mFinestImageDownloadGranularityInSeconds);
            {
                final ImageQualityLevelInterface finestQuality = sortedImageQualityLevels[0];
                // Both loops start from the chunk and thumbnail containing the window end, the
                // live edge.
                final long chunkNum = finestQuality.getChunkIndexFromNanos(mediaTimeWindowEndNanos);
                final int thumbnailNum = finestQuality.getThumbnailIndexFromNanos(mediaTimeWindowEndNanos);

                final ImageDownloadLoop forwardDownloadLoop = new ImageDownloadLoop(finestQuality, new BlockingDownloadAdapter(mDownloadService),
                        forwardImageDownloadAttribute, chunkNum, periodId, thumbnailNum);
                mDownloadLoopMap.put(forwardImageDownloadAttribute, forwardDownloadLoop);
                mDownloadFutureList.add(mExecutor.submit(forwardDownloadLoop));

                downloadAttributesBuilder.append(forwardImageDownloadAttribute).append(";");
            }

            /**
             * Multipass loop begins downloading images from our coarsest resolution to finest
             * resolution. The various granularities are stored and retrieved from the
             * {@link BaseImageDownloader} class.
             */
            {
                // The length of the media window. Math.abs keeps it positive whichever bound is
                // larger.
                final long currentDurationNanos = Math.abs(mSessionContext.getState().getMediaTimeWindowEndNanos()
                     - mSessionContext.getState().getMediaTimeWindowStartNanos());
                final List<Callable<Void>> orderedBackwardsCallables = Lists.newArrayList();
                // The loops are queued in the order of the stored granularities, and
                // CompoundCallable runs them in that same order.
                for (int i = 0; i < mSortedImageDownloadGranularitiesInSeconds.size(); ++i) {
                    final int multipassGraularityInSeconds = mSortedImageDownloadGranularitiesInSeconds.get(i);
                    final ImageQualityLevelInterface imageQuality = ImageDownloadUtil.selectQualityLevel(sortedImageQualityLevels, multipassGraularityInSeconds);

                    /**
                     * If the current duration is below a certain threshold then we should skip this
                     * granularity and not schedule a multipass loop for it.
                     */
                    if (currentDurationNanos < mDurationThresholdForCurrentTierMultipass
                            .getTotalNanoSeconds() + imageQuality.getImageDurationNanos()) {
                        PlayerDLog
                                .logf("MultipassImageDownloader skipping this multipass loop because not enough content currently for this image duration. CurrentDurationNanos:%d, ImageDurationNanos:%d",
                                        currentDurationNanos, imageQuality.getImageDurationNanos());
                        continue;
                    }

                    final long chunkNum = imageQuality.getChunkIndexFromNanos(mediaTimeWindowEndNanos);
                    final int thumbnailNum = imageQuality.getThumbnailIndexFromNanos(mediaTimeWindowEndNanos);
                    final ImageDownloadAttribute backwardImageDownloadAttribute = new ImageDownloadAttribute(DownloadDirection.BACKWARD, multipassGraularityInSeconds);
                    final ImageDownloadLoop backwardDownloadLoop = new ImageDownloadLoop(imageQuality, new BlockingDownloadAdapter(mDownloadService),
                            backwardImageDownloadAttribute, chunkNum, periodId, thumbnailNum);
                    orderedBackwardsCallables.add(backwardDownloadLoop);
                    mDownloadLoopMap.put(backwardImageDownloadAttribute, backwardDownloadLoop);

                    downloadAttributesBuilder.append(backwardImageDownloadAttribute).append(";");

                    // This is set only when the last granularity is not skipped. Otherwise the
                    // field keeps its earlier value.
                    if (i == mSortedImageDownloadGranularitiesInSeconds.size() - 1) {
                        mLastBackwardDownloadLoop = backwardDownloadLoop;
                    }
                }

                // The forward loop is already submitted, so with no backward loop downloading
                // continues forward and only an error is reported.
                if (!orderedBackwardsCallables.isEmpty()) {
                    mOrderedDownloadLoops = new CompoundCallable(orderedBackwardsCallables);
                    mDownloadFutureList.add(mExecutor.submit(mOrderedDownloadLoops));
                } else {
                    mImageDownloaderReporter.reportError("No backwards multipass loop can be scheduled");
                }
            }

            PlayerDLog.logf("MultipassImageDownloader started with download attributes: %s", downloadAttributesBuilder);
            mImageDownloaderReporter.reportStarted(downloadAttributesBuilder.toString());
            addListener(mImageDownloaderReporter);
            // The stopwatch is started only if it is not already running.
            if (!mDownloadTrackerStopwatch.isRunning()) {
                mDownloadTrackerStopwatch.start();
            }
        }
    }

    /**
     * Returns the {@link ImageDownloadStrategy} value that represents which download strategy is
     * currently used.
     */
    @Override
    public ImageDownloadStrategy getImageDownloaderStrategy() {
        return ImageDownloadStrategy.MULTIPASS;
    }

    /**
     * Trims oldest content from cache if max size has been exceeded, then cancels future backwards download loops.
     */
    @Override
    protected void trimIfMaxSizeExceeded() {
        // Nothing is cancelled while the cache is within its limit.
        if (getImageCacheSizeKB() <= mMaxImageCacheSizeKB) {
            return;
        }

        // No backward loops exist when none could be scheduled.
        if (mOrderedDownloadLoops != null) {
            // Only backward loops that have not yet begun are dropped. The running backward loop
            // and the forward loop continue.
            mOrderedDownloadLoops.cancelPendingCallables();
        }

        super.trimIfMaxSizeExceeded();
    }

    /**
     * Wraps a list of callables to run in order, allowing cancellation in the middle.
     */
    private static class CompoundCallable implements Callable<Void> {
        /**
         * This lock is per instance and separate from the downloader's mMutex.
         */
        private final Object mMutex;
        private final List<Callable<Void>> mCallables;

        @GuardedBy("mMutex")
        private boolean mIsCancelled;

        private CompoundCallable(@Nonnull final List<Callable<Void>> orderedCallables) {
            mCallables = Preconditions.checkNotNull(orderedCallables, "orderedCallables");

            mMutex = new Object();
            mIsCancelled = false;
        }

        @Override
        public Void call() throws Exception {
            for (final Callable<Void> callable : mCallables) {
                // If compound callable has been cancelled, then we should give it up
                synchronized (mMutex) {
                    if (mIsCancelled) {
                        return null;
                    }
                }
                // An exception thrown here propagates and skips the remaining callables.
                callable.call();
            }

            return null;
        }

        /**
         * Cancels any pending callables, but does not stop current callable.
         */
        public void cancelPendingCallables() {
            synchronized (mMutex) {
                mIsCancelled = true;
            }
        }
    }
}
