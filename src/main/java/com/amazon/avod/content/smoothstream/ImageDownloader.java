/*
 * Contract for a trickplay image downloader with a start, stop and dispose lifecycle, listeners
 * told of idle status and idle time, and access to the trickplay manifest.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.image.ImageDownloadStrategy;
import com.amazon.avod.content.image.TrickplayManifest;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

public interface ImageDownloader {
    interface ImageDownloaderListener {
        void onStatusUpdated(boolean isIdle, @Nonnull TimeSpan idleTime, @Nonnull ImageDownloadStrategy imageDownloadStrategy);
    }

    void start();

    void stop();

    void dispose();

    void notifyListeners(boolean isIdle, @Nonnull final TimeSpan idleTime);

    void addListener(@Nonnull ImageDownloaderListener listener);

    @Nonnull
    TrickplayManifest getTrickplayManifest();

    /**
     * Implementations that do not override this report UNSUPPORTED.
     */
    default ImageDownloadStrategy getImageDownloaderStrategy() {
        return ImageDownloadStrategy.UNSUPPORTED;
    }
}
