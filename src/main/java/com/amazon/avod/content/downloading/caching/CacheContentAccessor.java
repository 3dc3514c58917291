package com.amazon.avod.content.downloading.caching;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.progressive.DownloadContentAccessor;
import com.amazon.avod.content.event.ContentEventDownloaded;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.PlayerDLog;

import java.util.concurrent.TimeUnit;

/**
 * Content Accessor implementation which encapsulates download-and-cache logic.
 * <p>
 * Serves the same purpose as {@link DownloadContentAccessor} with these differences for the
 * caching use case:
 * <ul>
 * <li>No disk space check before starting.
 * <li>Post a {@link ContentEventDownloaded} event when the content is fully downloaded from the
 * session's start time.
 * </ul>
 */
public class CacheContentAccessor extends DownloadContentAccessor {
    public CacheContentAccessor(final ContentManagementEventBus eventDispatcher,
                                final DownloadTaskFactory downloadTaskFactory,
                                final SmoothStreamingPlaybackConfig config,
                                final FileSystem fileSystem,
                                final DownloadService downloadService,
                                final ContentUrlSelector contentUrlSelector) {
        super(eventDispatcher, downloadTaskFactory, fileSystem, config, downloadService, contentUrlSelector);
    }

    /**
     * Skipping the check means start never fails with DISK_FULL for cached content.
     */
    @Override
    protected void ensureNecessarySpaceToCompleteDownload() {
        /* not necessary for cache use case */
    }

    @Override
    public void onBufferFilled() {
        // Completion is measured from the session's start time, unlike the base class, which
        // measures from 0.
        if (isFullyDownloadedFromNanos(mSessionContext.getSpecification().getStartTime().getTotalNanoSeconds())) {
            postEvent(new ContentEventDownloaded(mSessionContext.getContent(), mSessionContext.getSessionType()));
        }
    }

    @Override
    public boolean isFullyDownloadedFromNanos(final long startTimeNanos) {
        // Falls back to measuring downloaded time after the start position when the base check
        // fails.
        if (super.isFullyDownloadedFromNanos(startTimeNanos)) {
            return true;
        }

        final long downloadedTimeAfterPositionInNanos = getDownloadedTimeAfterPositionInNanos(startTimeNanos);

        final long manifestDuration = mSessionContext.getDuration().getTotalNanoSeconds();
        PlayerDLog.devf("Downloaded time is %d s, necessary time is %d s",
                TimeUnit.NANOSECONDS.toSeconds(downloadedTimeAfterPositionInNanos),
                TimeUnit.NANOSECONDS.toSeconds(manifestDuration));

        // The downloaded time after the start position must cover the part of the manifest duration
        // after the start.
        return manifestDuration - startTimeNanos <= downloadedTimeAfterPositionInNanos;
    }
}
