package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.downloadservice.DownloadStatistics;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Notification sent to the listeners when a trick play download has been cancelled.
 */
public class TrickPlayDownloadCancelledEvent extends TrickPlayDownloadEventBase {

    /**
     * Adds no fields of its own. A null URL or holder throws in the base class, and null
     * statistics are replaced there.
     */
    public TrickPlayDownloadCancelledEvent(@Nonnull final String requestUrl,
        @Nullable final DownloadStatistics downloadStatistics, 
        @Nonnull final LiveTrickplayInformationHolder liveTrickplayInformationHolder) {
        
        super(requestUrl, downloadStatistics, liveTrickplayInformationHolder);
    }
}
