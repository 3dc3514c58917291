/*
 * Streaming accessor that turns each buffer size change into a fullness event for the session's
 * event bus and then lets the base accessor handle the same change. The event carries the
 * session's content and session type, the buffer size in nanoseconds and the stream. Quality
 * restrictions are passed to the current download task.
 */
package com.amazon.avod.content.downloading.streaming;

import com.amazon.avod.content.downloading.ContentAccessorBase;
import com.amazon.avod.content.downloading.DownloadAvailabilityController;
import com.amazon.avod.content.event.ContentEventBufferFullnessChanged;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;

import javax.annotation.Nonnull;

/** 
 * Content accessor for streaming sessions. It reports buffer fullness changes to other parts of the system.
 */
public class StreamingContentAccessor extends ContentAccessorBase {
    /**
     * Creates a new instance of {@link StreamingContentAccessor}.
     */
    public StreamingContentAccessor(final @Nonnull DownloadAvailabilityController downloadAvailabilityController, final @Nonnull ContentManagementEventBus eventBus,
        final @Nonnull DownloadTaskFactory downloadTaskFactory, final @Nonnull DownloadService downloadService, final @Nonnull ContentUrlSelector contentUrlSelector) {
        super(downloadAvailabilityController, eventBus, downloadTaskFactory, downloadService, contentUrlSelector);
    }

    @Override
    public void onBufferSizeChange(final long bufferSizeNanos, final @Nonnull StreamIndex stream, final boolean chunkLoadInQueue) {
        // The event is posted before delegating, and the base class still gets every argument,
        // including chunkLoadInQueue, which the event does not carry.
        postEvent(new ContentEventBufferFullnessChanged(mSessionContext.getContent(), mSessionContext.getSessionType(), bufferSizeNanos, stream));
        super.onBufferSizeChange(bufferSizeNanos, stream, chunkLoadInQueue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restrictToQuality(final @Nonnull QualityLevel quality, final @Nonnull long requestId) {
        // With no current download task the restriction is dropped; nothing stores it to apply
        // once a task exists.
        if (null != mDownloadTask) {
            mDownloadTask.restrictToQuality(quality, requestId);
        }
    }
}
