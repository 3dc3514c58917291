/*
 * Fetches a URL through a blocking adapter around the download service and reports the outcome
 * with the elapsed time in milliseconds. The body is either written to a file on disk or copied
 * into memory. Every overload funnels into the six-argument downloadFileDataFromURL or into
 * downloadFromURLAsStream. Both build a SaveCallback and pass it to performDownload, which blocks
 * until the request ends. The callback's save receives the response body, routed to saveDownload
 * and DiskStorage for files or into a byte array for streams. init must have run first, because
 * the log lines read the title id from the plugin context.
 */
package com.amazon.avod.media.download.plugin.action;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.DownloadData;
import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides utility methods for fetching downloads from a URL.
 */
public abstract class ContentPluginActionGetFileFromURL extends ContentFetcherPluginActionBase {
    private static final boolean DISABLE_GZIP_COMPRESSION = true;
    private final DiskStorage mDiskStorage;
    /**
     * Used both as an argument inside each request and as the object that submits it and waits.
     */
    private final BlockingDownloadAdapter mBlockingDownloadAdapter;

    public ContentPluginActionGetFileFromURL(@Nonnull final DownloadService downloadService) {
        // Builds its own adapter over the service and a new DiskStorage; the package-private
        // constructor below lets both be supplied directly.
        this(new BlockingDownloadAdapter(downloadService), new DiskStorage());
    }

    ContentPluginActionGetFileFromURL(@Nonnull final BlockingDownloadAdapter blockingDownloadAdapter,
                                      @Nonnull final DiskStorage diskStorage) {
        mBlockingDownloadAdapter = blockingDownloadAdapter;
        mDiskStorage = diskStorage;
    }

    /**
     * Downloads from the specified URL and stores the file on disk at the given location.
     *
     * @param localPath file location where file will be stored
     * @param urlString url to attempt to download from
     * @param timeout Timeout that wraps entire add/block process
     * @param startTimeoutSeconds Timeout for time to first byte
     * @return The downloaded file, or null on failure.
     * @deprecated See {@link ContentPluginActionGetFileFromURL#downloadFileDataFromURL(File,
     * String, TimeSpan, int)}
     */
    @Deprecated
    @Nullable
    protected File downloadFromURL(
         final File localPath, final String urlString, final TimeSpan timeout,
         final int startTimeoutSeconds) {
        // Calls the six-argument form directly, so an override of the four-argument form, such as
        // the retry loop in RetriablePluginDownloader, does not apply here. Only the file is kept,
        // so null means failure and the timing is dropped.
        return this.downloadFileDataFromURL(localPath, urlString, timeout, startTimeoutSeconds, false,
                PriorityTier.AUXILIARY).getDownloadData();
    }

    /**
     * Downloads from the specified URL and provides download time and file handle.
     *
     * @param localPath file location where file will be stored
     * @param urlString url to attempt to download from
     * @param timeout Timeout that wraps entire add/block process
     * @param startTimeoutSeconds Timeout for time to first byte
     * @return The result of the download.
     */
    @Nonnull
    protected DownloadData<File> downloadFileDataFromURL(final File localPath, final String urlString, final TimeSpan timeout,
            final int startTimeoutSeconds) {
        // Same defaults as the deprecated form, with gzip left enabled and the auxiliary tier, but
        // the caller keeps the time.
        return this.downloadFileDataFromURL(localPath, urlString, timeout, startTimeoutSeconds, false,
                PriorityTier.AUXILIARY);
    }

    /**
     * Downloads from the specified URL and provides download time and file handle.
     *
     * @param localPath file location where file will be stored
     * @param urlString url to attempt to download from
     * @param timeout Timeout that wraps entire add/block process
     * @param startTimeoutSeconds Timeout for time to first byte
     * @param priorityTier Priority tier for the download
     * @return The result of the download.
     */
    @Nonnull
    protected DownloadData<File> downloadFileDataFromURL(final File localPath, final String urlString, final TimeSpan timeout,
            final int startTimeoutSeconds, final PriorityTier priorityTier) {
        // Lets a caller choose the tier; RetriablePluginDownloader calls this with
        // AUXILIARY_REQUIRED on each attempt.
        return this.downloadFileDataFromURL(localPath, urlString, timeout, startTimeoutSeconds, false, priorityTier);
    }

    /**
     * Downloads from the specified URL and provides download time and file handle.
     *
     * @param localPath file location where file will be stored
     * @param urlString url to attempt to download from
     * @param timeout Timeout that wraps entire add/block process
     * @param startTimeoutSeconds Timeout for time to first byte
     * @param disableGzipCompression whether gzip compression is disabled for the request
     * @param priorityTier Priority tier for the download
     * @return The result of the download.
     */
    @Nonnull
    protected DownloadData<File> downloadFileDataFromURL(@Nonnull final File localPath, final String urlString, final TimeSpan timeout,
                                                         final int startTimeoutSeconds, boolean disableGzipCompression, final PriorityTier priorityTier) {
        // Checked first because the path is both where the body is saved and the value returned on
        // success.
        Preconditions.checkNotNull(localPath, "localPath");
        // Clients of my function will clean up the resources used (file).
        final SaveCallback dc = new PluginFileSaveCallback(localPath);
        // Blocks the calling thread until the request succeeds, fails or hits the overall timeout.
        // A null url or timeout, or a start timeout of zero or less, throws before anything is
        // sent.
        final BlockingDownloadAdapter.BlockingDownloadResult blockingDownloadResult = performDownload(dc, urlString, timeout,
                startTimeoutSeconds, disableGzipCompression, priorityTier);
        if(blockingDownloadResult.isSuccess()) {
            PlayerDLog.logf("Completed the download of %s for %s", this.getPluginContext().getTitleId(), this);
            // The returned File is the same object that was passed in, now filled by
            // PluginFileSaveCallback.
            return new DownloadData<>(localPath, getDownloadTime(blockingDownloadResult));
        }

        PlayerDLog.errorf("Failed to download %s for %s due to %s", this.getPluginContext().getTitleId(),
                this, blockingDownloadResult.getException());
        // A failed download still yields a non-null DownloadData: the file is null, but any time
        // the statistics give is kept.
        return new DownloadData<>(null, getDownloadTime(blockingDownloadResult));
    }

    /**
     * Downloads from the specified URL and returns the InputStream buffered to memory.
     *
     * @param urlString url to attempt to download from
     * @param timeout Timeout that wraps entire add/block process
     * @param startTimeoutSeconds Timeout for time to first byte
     * @return The {@link InputStream}, which contains the data, returned by the {@link SaveCallback}
     */
    @Nullable protected DownloadData<InputStream> downloadFromURLAsStream(final String urlString, final TimeSpan timeout,
             final int startTimeoutSeconds) {
        // InMemorySaveCallback relinquishes resposibility for cleanup of INput stream.  Clients of this call are responsible
        // for calling close.
        final InMemorySaveCallback dc = new InMemorySaveCallback();
        // Takes the same blocking path as the file download, with gzip enabled and the auxiliary
        // tier, but the whole body is held in memory.
        final BlockingDownloadAdapter.BlockingDownloadResult blockingDownloadResult = performDownload(dc, urlString, timeout, startTimeoutSeconds,
                false, PriorityTier.AUXILIARY);
        if(blockingDownloadResult.isSuccess()) {
            PlayerDLog.logf("%s was buffered with sucess for %s.", this.getPluginContext().getTitleId(),
                    this);
            // The stream is read from the callback only after a successful save, and the caller
            // then owns it and must close it.
            return new DownloadData<>(dc.getInputStream(), getDownloadTime(blockingDownloadResult));
        }

        PlayerDLog.errorf("Failed to download %s for %s", this.getPluginContext().getTitleId(), this);

        // On failure the stream is null, while the time is still reported when statistics exist.
        return new DownloadData<>(null, getDownloadTime(blockingDownloadResult));
    }

    /**
     *
     * @param blockingDownloadResult result of the download
     * @return download time in milliseconds or -1
     */
    private long getDownloadTime(@Nonnull final BlockingDownloadAdapter.BlockingDownloadResult blockingDownloadResult) {
        // if download statistics is not available return -1
        final DownloadStatistics downloadStatistics = blockingDownloadResult.getStatistics();
        // -1 marks missing statistics. Otherwise nanoseconds are truncated to milliseconds: for
        // example, 1,500,400,000 ns becomes 1500 ms.
        long downloadTimeInMS = -1;
        if(downloadStatistics != null) {
            downloadTimeInMS = TimeUnit.MILLISECONDS.convert(downloadStatistics.getTotalTimeInNanos(), TimeUnit.NANOSECONDS);
        }
        return downloadTimeInMS;
    }

    /**
     * Common download logic.
     */
    private BlockingDownloadAdapter.BlockingDownloadResult performDownload(final SaveCallback dc,
                                                                           final String urlString,
                                                                           final TimeSpan timeout,
                                                                           final int startTimeout,
                                                                           boolean disableGzipCompression,
                                                                           final PriorityTier priorityTier) {
        Preconditions.checkNotNull(urlString);
        Preconditions.checkNotNull(timeout);
        // startTimeout must be positive. Because checkState is used, zero or a negative value
        // throws IllegalStateException rather than IllegalArgumentException.
        Preconditions.checkState(startTimeout > 0);
        // The start timeout goes into the priority alongside the tier; the last argument is passed
        // as zero.
        DownloadRequestPriority priority = new DownloadRequestPriority(priorityTier, startTimeout, 0l);
        // The overall timeout is given in nanoseconds, so a 30 second TimeSpan becomes
        // 30,000,000,000.
        BasicDownloadRequest req = new BasicDownloadRequest(urlString, dc, mBlockingDownloadAdapter, timeout.getTotalNanoSeconds(), priority, disableGzipCompression, true);
        // Waits for the request to end; both public paths read success and statistics from the
        // returned result.
        return mBlockingDownloadAdapter.submitRequestAndBlock(req, false);
    }

    /**
     * Writes the stream to the absolute path through DiskStorage with the declared content length.
     * An IOException is turned into a MediaException with the disk I/O code, so it fits the
     * exception that save declares.
     */
    protected void saveDownload(final File localPath, final InputStream is,
                                final int contentLength) throws MediaException {
        Preconditions.checkNotNull(localPath);
        Preconditions.checkNotNull(is);
        try {
            mDiskStorage.putInputStream(localPath.getAbsolutePath(), is, contentLength);
        } catch (final IOException e) {
            throw GenericMediaException.wrapIfNeeded(e, StandardErrorCode.DISK_IO_ERROR);
        }

    }

    /**
     * Download callback for downloading to a file.
     */
    class PluginFileSaveCallback implements SaveCallback {
        /**
         * Non-static so save can reach the outer saveDownload, which subclasses may override
         * because it is protected.
         */
        private final File mSavePath;

        public PluginFileSaveCallback(final File aSavePath) {
            mSavePath = aSavePath;
        }

        @Override
        public void save(InputStream is, int contentLength) throws MediaException {
            // The adapter calls this with the response body; the stream is consumed here and not
            // returned.
            saveDownload(mSavePath, is, contentLength);
        }
    }

    /**
     * Save Callback to be used when it is necessary to return an in memory InputStream.  This
     * SaveCallback returns resposibility for cleanup of it's resources to the caller via
     * {@link InMemorySaveCallback#getInputStream()} method.
     */
    static class InMemorySaveCallback implements SaveCallback {
        /**
         * Stays null until save succeeds, so getInputStream returns null if save never ran or
         * threw.
         */
        private InputStream mInputStream;

        @Override
        public void save(final InputStream is, final int contentLength) throws MediaException {
            try {
                // Reads the whole response into a byte array, so the network stream is fully
                // consumed here and contentLength is not used. The returned ByteArrayInputStream
                // holds no external resource.
                mInputStream = new ByteArrayInputStream(ByteStreams.toByteArray(is));
            } catch (final IOException e) {
                // A read failure is reported with the disk I/O code even though nothing is written
                // to disk.
                throw GenericMediaException.wrapIfNeeded(e, StandardErrorCode.DISK_IO_ERROR);
            }
        }

        /**
         * Returns the in memory {@link InputStream} that was read from the download response.
         */
        @Nullable
        public InputStream getInputStream() {
            return mInputStream;
        }
    }
}
