package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for all trick play download events.
 */
public abstract class TrickPlayDownloadEventBase {

    /**
     * None of these fields are null after construction, and they are never reassigned.
     */
    @Nonnull private final String mRequestUrl;
    @Nonnull private final DownloadStatistics mStatistics;
    @Nonnull private final LiveTrickplayInformationHolder mLiveTrickplayInformationHolder;
    
    /**
     * @param requestUrl the request url
     * @param statistics the DownloadStatistics; an empty one is used when null.
     * @param liveTrickplayInformationHolder the LiveTrickplayInformationHolder.
     */
    protected TrickPlayDownloadEventBase(@Nonnull final String requestUrl,
        @Nullable final DownloadStatistics statistics,
        @Nonnull final LiveTrickplayInformationHolder liveTrickplayInformationHolder) {
        
        // Checked before the holder, so a null URL throws a NullPointerException naming requestUrl
        // first.
        mRequestUrl = Preconditions.checkNotNull(requestUrl, "requestUrl");
        // Replacing null with an empty built instance keeps getStatistics non-null. Listeners need
        // no null check even when the download produced no statistics.
        mStatistics = (statistics != null) ? statistics : DownloadStatistics.newBuilder().build();
        mLiveTrickplayInformationHolder = Preconditions.checkNotNull(liveTrickplayInformationHolder, "liveTrickplayInformationHolder");
    }
    
    /**
     * @return the request URL.
     */
    @Nonnull
    public String getRequestUrl() {
        return mRequestUrl;
    }
    
    /**
     * @return the statistics.
     */
    @Nonnull
    public DownloadStatistics getStatistics() {
        return mStatistics;
    }
    
    /**
     * @return the LiveTrickplayInformationHolder.
     */
    @Nonnull
    public LiveTrickplayInformationHolder getLiveTrickplayInformationHolder() {
        return mLiveTrickplayInformationHolder;
    }
}
