/*
 * Records one successful network download, holding in final fields the URL used, its download
 * statistics and the content type, alongside the content and session type kept by
 * ContentEventBase. RetryingObjectAcquirer posts it only after a download that neither failed nor
 * was cancelled, and not when a cached object is reused.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition.events;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.event.ContentEventBase;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.playback.ContentType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * "New" refers to the fact that this is for content that has NOT been locally cached already.
 * 
 * Only posted in the event that content is successfully downloaded from the cdn.
 */
public class NewContentDownloadedEvent extends ContentEventBase {
    
    private final ContentUrl mContentUrl;
    private final DownloadStatistics mDownloadStatistics;
    private final ContentType mContentType;
    
    /**
     * The URL, statistics and content type are checked here, so a null for any of them throws
     * NullPointerException during construction.
     */
    public NewContentDownloadedEvent(@Nonnull final PlayableContent content,
                                     @Nonnull final ContentSessionType contentSessionType,
                                     @Nonnull final ContentUrl contentUrl,
                                     @Nonnull final DownloadStatistics downlaodStatistics,
                                     @Nonnull final ContentType contentType) {
        super(content, contentSessionType);
        mContentUrl = Preconditions.checkNotNull(contentUrl);
        mDownloadStatistics = Preconditions.checkNotNull(downlaodStatistics);
        mContentType = Preconditions.checkNotNull(contentType, "contentType");
    }
    
    public ContentUrl getContentUrl() {
        return mContentUrl;
    }
    
    public DownloadStatistics getDownloadStatistics() {
        return mDownloadStatistics;
    }
    
    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }
}
