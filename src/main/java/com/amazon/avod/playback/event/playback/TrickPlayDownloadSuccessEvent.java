/*
 * Marks a successful trick play download and adds nothing to the base class, which rejects a null
 * URL or holder and uses empty statistics when none are given.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.downloadservice.DownloadStatistics;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Notification sent to the listeners when a trick play download has succeeded.
 */
public class TrickPlayDownloadSuccessEvent extends TrickPlayDownloadEventBase {

    public TrickPlayDownloadSuccessEvent(@Nonnull final String requestUrl,
        @Nullable final DownloadStatistics downloadStatistics,
        @Nonnull final LiveTrickplayInformationHolder liveTrickplayInformationHolder) {
        
        super(requestUrl, downloadStatistics, liveTrickplayInformationHolder);
    }
}
