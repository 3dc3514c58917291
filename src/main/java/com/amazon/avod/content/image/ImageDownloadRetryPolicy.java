package com.amazon.avod.content.image;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates the logic of whether we should retry trickplay image download.
 */
public class ImageDownloadRetryPolicy {
    private final ImageDownloadAttribute mImageDownloadAttribute;
    private final ImageDownloaderReporter mImageDownloaderReporter;
    private final ImageDownloaderConfig mConfig;
    private final int mImageDownloadMaxRetryCount;

    /**
     * @param imageDownloadAttribute Target download attribute
     * @param imageDownloaderReporter Image downloader reporter
     */
    public ImageDownloadRetryPolicy(@Nonnull final ImageDownloadAttribute imageDownloadAttribute,
                                    @Nonnull final ImageDownloaderReporter imageDownloaderReporter) {
        this(imageDownloadAttribute, imageDownloaderReporter, ImageDownloaderConfig.getInstance());
    }

    /**
     * Package-private so that a config other than the shared instance can be supplied.
     */
    ImageDownloadRetryPolicy(@Nonnull final ImageDownloadAttribute imageDownloadAttribute,
                                    @Nonnull final ImageDownloaderReporter imageDownloaderReporter,
                                    @Nonnull final ImageDownloaderConfig imageDownloaderConfig) {
        mImageDownloadAttribute = Preconditions.checkNotNull(imageDownloadAttribute, "imageDownloadAttribute");
        mImageDownloaderReporter = Preconditions.checkNotNull(imageDownloaderReporter, "imageDownloaderReporter");
        mConfig = Preconditions.checkNotNull(imageDownloaderConfig, "imageDownloaderConfig");
        // The limit is fixed at construction from the pass direction. The defaults are 2 retries
        // for forward passes and 1 for backward passes.
        mImageDownloadMaxRetryCount = mImageDownloadAttribute.getDirection() == DownloadDirection.FORWARD ?
                mConfig.getForwardImageDownloadMaxRetryCount() : mConfig.getBackwardImageDownloadMaxRetryCount();
    }

    /**
     * @param url The URL being downloaded
     * @param failureCause the cause of the failure
     * @param retryCount the current count of retries
     * @param chunkIndex the chunk index of the download
     */
    public boolean shouldRetryWithDownloadFailure(@Nonnull final String url, @Nullable final Exception failureCause, final int retryCount, final int chunkIndex) {
        // The comparison is inclusive. With a limit of 2, counts up to and including 2 return
        // true. Any count above 2 logs, reports an error and returns false.
        if (retryCount <= mImageDownloadMaxRetryCount) {
            // If it's still within the max retry limit, then we don't report errors and try again in a while.
            PlayerDLog.warnf("ImageDownloader %s download failed for: %s, failure cause: %s, retry count: %s, chunkIndex: %s retrying after a delay", mImageDownloadAttribute, url, failureCause, retryCount, chunkIndex);
            return true;
        } else {
            // If the max retry limit is reached, then we report the error
            final String msg = String.format(Locale.ENGLISH, "ImageDownloader %s download failed: %s, cause: %s, maxRetryCount hit: %s, chunkIndex: %s ", mImageDownloadAttribute, url, failureCause, retryCount, chunkIndex);
            PlayerDLog.warnf(msg);
            // An error is reported on every call whose count is past the limit, never on a call
            // that still retries.
            mImageDownloaderReporter.reportError(msg);
            return false;
        }
    }
}
