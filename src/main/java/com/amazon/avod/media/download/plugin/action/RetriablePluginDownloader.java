/*
 * Wraps the four-argument file download in a retry loop. Each attempt calls the inherited
 * five-argument form at the AUXILIARY_REQUIRED tier, and every failure is followed by a sleep
 * taken either from an exponential backoff or from the fixed minimum. Settings come from
 * RetriablePluginDownloaderConfig: the backoff bounds are read once at construction, while the
 * attempt count and the enable flag are read on every loop. The backoff state belongs to the
 * instance and is reset when each call ends, whether it succeeds or fails.
 */
package com.amazon.avod.media.download.plugin.action;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.DownloadData;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.util.ExponentialBackoff;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Will attempt to download the requested file a set number of times, sleeping between attempts.
 * You can override this class overriding the {@link #downloadFileDataFromURL(File, String, TimeSpan, int)}
 * method. The purpose of overriding this method is to add custom behavior for the downloader.
 */
public abstract class RetriablePluginDownloader extends ContentPluginActionGetFileFromURL {
    private final ExponentialBackoff mExponentialBackoff;
    private final RetriablePluginDownloaderConfig mRetriablePluginDownloaderConfig;

    public RetriablePluginDownloader(@Nonnull final DownloadService downloadService) {
        // Uses the shared config singleton; the package-private constructors accept another
        // config.
        this(downloadService, RetriablePluginDownloaderConfig.getInstance());
    }

    RetriablePluginDownloader(@Nonnull final DownloadService downloadService,
            @Nonnull final RetriablePluginDownloaderConfig retriablePluginDownloaderConfig) {
        super(downloadService);
        mRetriablePluginDownloaderConfig = Preconditions.checkNotNull(retriablePluginDownloaderConfig, "retriablePluginDownloaderConfig");
        // The minimum, maximum and growth factor are copied in here, so later config changes to
        // them do not reach this instance.
        this.mExponentialBackoff = new ExponentialBackoff(
                mRetriablePluginDownloaderConfig.getMinBackOffMillis().getTotalMilliseconds(),
                mRetriablePluginDownloaderConfig.getMaxBackOffMillis().getTotalMilliseconds(),
                mRetriablePluginDownloaderConfig.getBackOffGrowthFactor());
    }

    RetriablePluginDownloader(@Nonnull final BlockingDownloadAdapter blockingDownloadAdapter,
            @Nonnull final DiskStorage diskStorage,
            @Nonnull final RetriablePluginDownloaderConfig retriablePluginDownloaderConfig) {
        super(blockingDownloadAdapter, diskStorage);
        mRetriablePluginDownloaderConfig = Preconditions.checkNotNull(retriablePluginDownloaderConfig, "retriablePluginDownloaderConfig");
        this.mExponentialBackoff = new ExponentialBackoff(
                mRetriablePluginDownloaderConfig.getMinBackOffMillis().getTotalMilliseconds(),
                mRetriablePluginDownloaderConfig.getMaxBackOffMillis().getTotalMilliseconds(),
                mRetriablePluginDownloaderConfig.getBackOffGrowthFactor());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    protected DownloadData<File> downloadFileDataFromURL(@Nonnull final File downloadPath,
                                                         @Nonnull final String urlString,
                                                         @Nonnull final TimeSpan timeout,
                                                         final int startTimeoutSeconds) {
        Preconditions.checkNotNull(downloadPath, "localPath");
        Preconditions.checkNotNull(urlString, "urlString");
        Preconditions.checkNotNull(timeout, "timeout");

        // Times every attempt and sleep together; only a full failure returns this total.
        final Stopwatch retryStopWatch = Stopwatch.createStarted(Ticker.systemTicker());

        // getNumRetries is the total number of attempts, not the number of extra ones. With the
        // default of 5 the download runs at most five times, and a value of 0 or less skips the
        // loop and returns failure at once.
        for (int retryAttempt = 0; retryAttempt < mRetriablePluginDownloaderConfig.getNumRetries(); retryAttempt++) {
            // Calls the five-argument overload rather than this override, so there is no
            // recursion.
            final DownloadData<File> downloadData =
                    downloadFileDataFromURL(downloadPath, urlString, timeout, startTimeoutSeconds, PriorityTier.AUXILIARY_REQUIRED);

            // A non-null file marks success. Its DownloadData is returned as is, so its time
            // covers only the last attempt.
            if (downloadData.getDownloadData() != null) {
                if (retryStopWatch.isRunning()) {
                    retryStopWatch.stop();
                }

                // Reset so the next call starts again from the minimum backoff.
                mExponentialBackoff.reset();

                PlayerDLog.logf("RetriablePluginDownloader returns success, attempts:%d, elapsedTimeMillis %d", retryAttempt + 1,
                        retryStopWatch.elapsed(TimeUnit.MILLISECONDS));

                return downloadData;
            }
            try {
                // Sleeps after every failure, including the last, so a call that fully fails also
                // waits once after its final attempt.
                Thread.sleep((mRetriablePluginDownloaderConfig.isExponentialBackoffEnabled())
                        ? mExponentialBackoff.nextBackoffMillis()
                        : mRetriablePluginDownloaderConfig.getMinBackOffMillis().getTotalMilliseconds());
            } catch (final InterruptedException e) {
                // Thread.sleep clears the interrupt status when it throws, and nothing sets it
                // again, so the loop simply goes on to the next attempt.
                PlayerDLog.exceptionf(e, "interrupted during exponential backoff, continuing with next attempt");
            }

            PlayerDLog.warnf("RetriablePluginDownloader attempting download again, retry attempt:%d", retryAttempt + 1);
        }

        if (retryStopWatch.isRunning()) {
            retryStopWatch.stop();
        }

        mExponentialBackoff.reset();
        // Full failure: a null file with the total milliseconds across all attempts and sleeps.
        return new DownloadData<>(null, retryStopWatch.elapsed(TimeUnit.MILLISECONDS));
    }
}
