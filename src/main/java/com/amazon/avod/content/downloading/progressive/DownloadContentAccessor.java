/*
 * Downloads a whole content asset to disk for a session. start runs the base start and then checks
 * disk space, asking the platform for storage when free space falls short and failing with
 * DISK_FULL if the platform refuses. onBufferFilled posts a downloaded event once the task reports
 * that everything from position zero is on disk. onDownloadError hands retriable errors within the
 * configured try count to the base handling and ignores a lost data connection in a download
 * session. It posts a fatal event for everything else.
 */
package com.amazon.avod.content.downloading.progressive;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessorBase;
import com.amazon.avod.content.downloading.DefaultDownloadAvailabilityController;
import com.amazon.avod.content.event.ContentEventDownloaded;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Content Accessor implementation which encapsulates download-and-save-to-file logic.
 * <p>
 * Implementation has below functionalities
 * <ul>
 *  <li>Checks for available space on disk before starting the download.
 *  <li>Post a {@link ContentEventDownloaded} event when the content session is fully downloaded.
 *  <li>Reports a fatal error once a download error is not retriable or the retry limit is exceeded.
 * </ul>
 */
public class DownloadContentAccessor extends ContentAccessorBase {

    /**
     * Error codes that may go back to the base error handling, as long as tryCount stays within
     * the configured limit.
     */
    private static final ImmutableSet<ContentError> RETRIABLE_ERRORS =
            ImmutableSet.of(
                    ContentError.CDN_ERROR,
                    ContentError.NETWORK_ERROR,
                    ContentError.SERVICE_ERROR,
                    ContentError.UNKNOWN_ERROR,
                    ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR,
                    ContentError.INVALID_CONTENT_LENGTH,
                    ContentError.HEURISTICS_CANCELLATION
            );

    private final SmoothStreamingPlaybackConfig mConfig;

    private final FileSystem mFileSystem;

    public DownloadContentAccessor(
            final ContentManagementEventBus eventDispatcher,
            final DownloadTaskFactory downloadTaskFactory,
            final FileSystem fileSystem,
            final SmoothStreamingPlaybackConfig config,
            final DownloadService downloadService,
            final ContentUrlSelector contentUrlSelector) {

        // Availability control is a DefaultDownloadAvailabilityController, not the
        // bandwidth-driven streaming controller.
        super(new DefaultDownloadAvailabilityController(),
                eventDispatcher,
                downloadTaskFactory,
                downloadService,
                contentUrlSelector);
        mConfig = config;
        mFileSystem = fileSystem;
    }

    @Override
    public void start(final ContentSessionContext sessionContext) throws ContentException {
        // The space check runs after the base start. Subclasses may replace the check;
        // CacheContentAccessor turns it into a no-op.
        super.start(sessionContext);
        ensureNecessarySpaceToCompleteDownload();
    }

    /**
     * Ensure that there is enough disk space on the device to start the download of the full
     * content asset, including overhead defined in configuration.
     *
     * @throws ContentException if there is not enough disk space and the platform does not make storage available.
     */
    protected void ensureNecessarySpaceToCompleteDownload() throws ContentException {
        final long contentSizeInBytes = getRemainingNeededSizeInBytes();
        // Zero remaining bytes means nothing is left to fetch, so neither the free-space query nor
        // the storage request is made.
        if (contentSizeInBytes == 0) {
            PlayerDLog.logf("Content fully available on disk.");
            return;
        }
        PlayerDLog.logf("Estimated remaining content size on disk is %s MB",
                DataUnit.BYTES.toMegaBytes(contentSizeInBytes));

        final long freeDiskSpaceInBytes = mFileSystem.getRemainingDiskSpaceInBytes(this.mSessionContext.getStoragePath());
        final long diskSpaceOverheadInBytes = DataUnit.MEGABYTES.toBytes(mConfig.getDiskSpaceOverheadMegs());
        // Example: 1500 MB still to download with a 100 MB configured overhead needs 1600 MB free.
        // With 1550 MB free, the check below fails and storage is requested.
        final long necessarySpaceInBytes = contentSizeInBytes + diskSpaceOverheadInBytes;

        PlayerDLog.logf("Free disk space is %s MB, disk space overhead is %s MB",
                DataUnit.BYTES.toMegaBytes(freeDiskSpaceInBytes),
                DataUnit.BYTES.toMegaBytes(diskSpaceOverheadInBytes));

        if (freeDiskSpaceInBytes < necessarySpaceInBytes) {
            final String message = String.format(Locale.US,
                    "Disk is too full before starting download for %s (Disk space remaining : %s MB)",
                    this.mSessionContext.getContent().getTitleId(),
                    DataUnit.BYTES.toMegaBytes(freeDiskSpaceInBytes));
            PlayerDLog.logf(message);

            // Requests the full necessary amount, including overhead, not just the shortfall. A
            // true result lets start complete despite the current lack of space.
            final boolean isStorageAvailable = this.mFileSystem
                    .requestStorage(necessarySpaceInBytes, this.mSessionContext.getStoragePath());
            if (!isStorageAvailable) {
                // The error goes straight to the base handler, bypassing this class's override,
                // with try count 0 and no URL or headers. It is then thrown to the caller of
                // start.
                ContentException diskFullError = new ContentException(ContentError.DISK_FULL, message);

                // report the error before failing
                super.onDownloadError(null,
                        null,
                        diskFullError,
                        0,
                        null);

                throw diskFullError;
            }

            PlayerDLog.logf("Platform has indicated storage will be made available by OS, "
                    + "starting download %s despite lack of space", this.mSessionContext.getContent().getTitleId());
        }
    }

    @Override
    public void onBufferFilled() {
        // Checks from position zero, so the event fires only when the entire asset is present.
        // CacheContentAccessor instead checks from the session's start time.
        if (this.mDownloadTask.isFullyDownloadedFromNanos(0)) {
            postEvent(new ContentEventDownloaded(mSessionContext.getContent(), mSessionContext.getSessionType()));
        }
    }

    @Override
    public void onDownloadError(@Nullable final ContentUrl contentUrl,
                                   @Nullable final SmoothStreamingURI smoothStreamingURI,
                                   @Nonnull final ContentException error,
                                   final int tryCount,
                                   @Nullable final Map<String, List<String>> downloadHeaders) {
        final ContentError errorCode = error.getErrorCode();

        final boolean isRetriable = RETRIABLE_ERRORS.contains(errorCode);
        final int maxRetriesBeforeProgressiveFailure = mConfig.getNumberOfRetriesBeforeEndingProgressiveDownload();
        // INVALID_CONTENT_LENGTH is retried whatever the try count. Other retriable codes are
        // retried only while tryCount does not exceed the limit: with a limit of 3, try 3 is
        // retried and try 4 falls through.
        if ((isRetriable && tryCount <= maxRetriesBeforeProgressiveFailure)
                || (error.getErrorCode() == ContentError.INVALID_CONTENT_LENGTH)) {
            super.onDownloadError(contentUrl, smoothStreamingURI, error, tryCount, downloadHeaders);
        } else if (mSessionContext.isDownload() && (error.getErrorCode() == ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR)) {
            // A lost data connection during a download is not treated as fatal.
        } else {
            // Reached for non-retriable codes, and for retriable ones past the limit. The
            // exception is a download session losing its data connection, which the branch above
            // swallows.
            PlayerDLog.logf("Messaging fatal error: %s (isRetriable = %s, tryCount = %d/%d)",
                    errorCode, isRetriable, tryCount, maxRetriesBeforeProgressiveFailure);

            // Goes through the base postEvent, not the base error handler, and carries the
            // download headers, the consumption id and the effective session type.
            super.postEvent(
                    new FatalContentEventError(mSessionContext.getContent(), mSessionContext.getSessionType(),
                            error, null, null, downloadHeaders, this.getConsumptionId(), this.mSessionContext.getEffectiveSessionType())
            );
        }
    }
}
