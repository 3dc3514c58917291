/*
 * Starts thumbnail downloading for a live session with two loops: a forward loop at the finest
 * quality and a single backward loop at the finest download granularity. Both loops begin from the
 * end of the session's media time window. The whole start sequence runs under the mutex inherited
 * from BaseImageDownloader, and mIsRunning keeps later calls from scheduling anything. Each loop
 * is recorded in mDownloadLoopMap under its attribute, and its future is added to
 * mDownloadFutureList. The backward loop is also kept in mLastBackwardDownloadLoop.
 */
package com.amazon.avod.content.image;

import android.content.Context;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * An image downloader that runs one forward download loop and a single backward download loop,
 * both at the finest image download granularity.
 */
public class SerialImageDownloader extends BaseImageDownloader {

    public SerialImageDownloader(@Nonnull Context context, @Nonnull ContentSessionContext sessionContext,
            @Nonnull StreamIndex streamIndex,
            @Nonnull File imageCacheDirectory,
            @Nonnull ImageDownloaderReporter imageDownloaderReporter) {
        super(context, sessionContext, streamIndex, imageCacheDirectory, imageDownloaderReporter);
    }

    @Override
    public void start() {
        // Holding the lock for the whole method makes the running check, state setup and loop
        // scheduling one step for any concurrent caller.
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

            // This is set before any work is scheduled, so a second call that waits on the lock
            // returns early.
            mIsRunning = true;
            final long mediaTimeWindowEndNanos = mSessionContext.getState().getMediaTimeWindowEndNanos();
            // The period is looked up at the window end, so both loops use the period that
            // contains the live edge.
            final String periodId = mImageStreamIndex.getPeriodIdWithTimestampNanos(mediaTimeWindowEndNanos);
            final ImageQualityLevelInterface sortedImageQualityLevels[] = ImageDownloadUtil.filterImageQualities(mImageStreamIndex.getSortedImageQualityLevels(periodId),
                    mImageHorizontalResolution);
            // Index 0 of the filtered, sorted array is treated as the finest quality throughout
            // this method.
            mImageDownloaderReporter.reportQualitySelected(sortedImageQualityLevels[0].getThumbnailWidthInPixels(), ImageDownloadStrategy.SERIAL);

            // A manifest that is already set is reused with its existing entries, so sizes are
            // taken from the finest quality only when none exists.
            if ( mTrickplayManifest == null ) {
                mTrickplayManifest = new LiveTrickplayManifest(
                        sortedImageQualityLevels[0].getThumbnailWidthInPixels(),
                        sortedImageQualityLevels[0].getThumbnailHeightInPixels());
            }

            // The pool has one thread per DownloadDirection value, so the forward and backward
            // loops can run at the same time.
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
                // Both indices come from the window end, so the forward loop starts at the live
                // edge.
                final long chunkNum = finestQuality.getChunkIndexFromNanos(mediaTimeWindowEndNanos);
                final int thumbnailNum = finestQuality.getThumbnailIndexFromNanos(mediaTimeWindowEndNanos);

                final ImageDownloadLoop forwardDownloadLoop = new ImageDownloadLoop(finestQuality, new BlockingDownloadAdapter(mDownloadService),
                        forwardImageDownloadAttribute, chunkNum, periodId, thumbnailNum);
                mDownloadLoopMap.put(forwardImageDownloadAttribute, forwardDownloadLoop);
                mDownloadFutureList.add(mExecutor.submit(forwardDownloadLoop));

                downloadAttributesBuilder.append(forwardImageDownloadAttribute).append(";");
            }

            /**
             * Backward loop downloads images at the finest image download granularity.
             */
            {
                // The backward loop first tries the quality that selectQualityLevel picks for the
                // finest granularity.
                ImageQualityLevelInterface qualityLevel = ImageDownloadUtil.selectQualityLevel(sortedImageQualityLevels, mFinestImageDownloadGranularityInSeconds);

                final long currentDurationNanos = Math.abs(mSessionContext.getState().getMediaTimeWindowEndNanos()
                        - mSessionContext.getState().getMediaTimeWindowStartNanos());

                // Fallback to the smallest tile when we dont have enough content buffered for the current image
                // download granularity.
                if (currentDurationNanos < mDurationThresholdForCurrentTierMultipass
                        .getTotalNanoSeconds() + qualityLevel.getImageDurationNanos()) {
                    PlayerDLog
                            .logf("SerialImageDownloader fallback to the smallest tile because not enough content currently for this image duration. CurrentDurationNanos:%d, ImageDurationNanos:%d",
                                    currentDurationNanos, qualityLevel.getImageDurationNanos());
                    // Fallback example: with a 60 s threshold and a 10 s image duration, a 50 s
                    // window fails 50 < 70, so the loop uses sortedImageQualityLevels[0] instead.
                    qualityLevel = sortedImageQualityLevels[0];
                }

                // The attribute always carries the finest granularity, even after a fallback, so
                // the loop map key is the same either way.
                final ImageDownloadAttribute backwardImageDownloadAttribute = new ImageDownloadAttribute(DownloadDirection.BACKWARD, mFinestImageDownloadGranularityInSeconds);
                final long chunkNum = qualityLevel.getChunkIndexFromNanos(mediaTimeWindowEndNanos);
                final int thumbnailNum = qualityLevel.getThumbnailIndexFromNanos(mediaTimeWindowEndNanos);
                // There is only one backward loop, so it is also the last backward loop.
                mLastBackwardDownloadLoop =  new ImageDownloadLoop(qualityLevel, new BlockingDownloadAdapter(mDownloadService),
                        backwardImageDownloadAttribute, chunkNum, periodId, thumbnailNum);
                mDownloadLoopMap.put(backwardImageDownloadAttribute, mLastBackwardDownloadLoop);
                mDownloadFutureList.add(mExecutor.submit(mLastBackwardDownloadLoop));

                // No trailing ";" is added because this is the last attribute in the logged
                // string.
                downloadAttributesBuilder.append(backwardImageDownloadAttribute);
            }
            PlayerDLog.logf("SerialImageDownloader started with download attributes: %s", downloadAttributesBuilder);
            mImageDownloaderReporter.reportStarted(downloadAttributesBuilder.toString());
            // The reporter is registered as a listener only after it has been told the downloader
            // started.
            addListener(mImageDownloaderReporter);
            // The stopwatch is started only when it is not already running, so an existing timing
            // is not started again.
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
        // This matches the strategy passed to reportQualitySelected in start.
        return ImageDownloadStrategy.SERIAL;
    }
}
