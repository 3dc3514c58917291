package com.amazon.avod.content.downloading;

import com.amazon.avod.media.downloadservice.DownloadService;

import javax.annotation.Nonnull;

/**
 * Controller to control the download availabilities for {@link DownloadTask}s
 */
public interface DownloadAvailabilityController {
    /**
     * Called when the buffer size changes. Secondary downloads can be enabled or disabled on the
     * supplied download service at this point.
     * 
     * @return true if secondary downloads are allowed, false otherwise.
     */
    boolean onBufferSizeChange(@Nonnull final DownloadService downloadService, final long bufferSizeMS, final boolean seeking);

    /**
     * Called when primary downloads start or stop.
     */
    void onPrimaryDownloadStateChange(final boolean started);
    
    /**
     * Returns true if secondary downloads for the associated stream are allowed, false otherwise. 
     */
    boolean secondaryDownloadsAllowed();

}
