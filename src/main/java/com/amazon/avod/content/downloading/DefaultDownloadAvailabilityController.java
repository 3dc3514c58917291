/*
 * Availability controller that never restricts secondary downloads, used for streaming sessions
 * without heuristic download controls.
 */
package com.amazon.avod.content.downloading;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Transparently pass return value of {@link #secondaryDownloadsAllowed()} to the caller.
 */
public class DefaultDownloadAvailabilityController implements DownloadAvailabilityController {

    /**
     * Ignores the buffer size and re-enables secondary downloads on every buffer change,
     * forwarding only the seeking flag. A null download service throws NullPointerException.
     */
    @Override
    public boolean onBufferSizeChange(@Nonnull final DownloadService downloadService, final long bufferSizeMS, final boolean seeking) {
        Preconditions.checkNotNull(downloadService, "downloadService");
        downloadService.enableSecondaryDownloads(secondaryDownloadsAllowed(), seeking);
        return secondaryDownloadsAllowed();
    }

    @Override
    public void onPrimaryDownloadStateChange(final boolean started) {
        // intentionally empty for default implementation
    }

    @Override
    public boolean secondaryDownloadsAllowed() {
        return true;
    }
}
