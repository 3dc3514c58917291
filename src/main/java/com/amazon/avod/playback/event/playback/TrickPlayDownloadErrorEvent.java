/*
 * Carries a failed trick play download's URL, statistics and live trickplay holder, as kept by the
 * base class, plus the exception behind the failure, which must not be null.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Notification sent to the listeners when a trick play download encounters 
 * an error.
 */
public class TrickPlayDownloadErrorEvent extends TrickPlayDownloadEventBase {

    @Nonnull private Exception mFailureCause;

    public TrickPlayDownloadErrorEvent(@Nonnull final String requestUrl,
        @Nonnull final Exception failureCause, 
        @Nullable final DownloadStatistics downloadStatistics, 
        @Nonnull final LiveTrickplayInformationHolder liveTrickplayInformationHolder) {
        
        super(requestUrl, downloadStatistics, liveTrickplayInformationHolder);
        // The base constructor runs first, so a null URL or holder is rejected before the cause is
        // checked.
        mFailureCause = Preconditions.checkNotNull(failureCause, "failureCause");
    }

    @Nonnull
    public Exception getFailureCause() {
        return mFailureCause;
    }
}
