/*
 * Downloads one media file in the background as a set of HTTP byte-range requests, and records
 * which ranges have been written, so that start() only requests the ranges still missing. start()
 * splits the missing ranges into chunks, queues one request per chunk, and submitDownloadRequest()
 * keeps up to the configured number in flight, tracked in a concurrent map from each request to
 * its status. The download service calls back into onDownloadProgress, onSuccess and onFailure:
 * progress and success mark ranges downloaded and persist the status, each success pulls the next
 * queued chunk, and each failure either posts a fatal error or resubmits the chunk. stop() cancels
 * everything in flight and closes the media file, and start() has to run before any callback or
 * stop(), because the in-flight map is only created there.
 */
package com.amazon.avod.content.backgrounddownload;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.downloading.progressive.SerializableStreamStatus;
import com.amazon.avod.content.event.ContentEventDownloadUpdate;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.downloading.SmoothStreamingDownloadExceptionUtils;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.ByteRange;
import com.amazon.avod.content.smoothstream.storage.singlefile.ByteRangeUtils;
import com.amazon.avod.content.smoothstream.storage.singlefile.DownloadContentStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.MediaFile;
import com.amazon.avod.content.smoothstream.storage.singlefile.MediaFileStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileStoreUtils;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.DownloadType;
import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class SingleFileDownloader implements DownloadTask, DownloadListener {

    /**
     * Every chunk request gets this same timestamp in its priority, so requests differ in priority
     * only by their chunk size.
     */
    private static final long DEFAULT_TIMESTAMP_NANOS = 0L;

    private final DownloadService mDownloadService;

    /** Converts download exceptions into {@link ContentException}s that this class can handle.*/
    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils = new SmoothStreamingDownloadExceptionUtils();

    /** Monitor to coordinate access to shared resources accessed by submitDownloadRequest(). */
    private final Object mSubmitRequestMutex = new Object();

    /**
     * Destination file; each chunk's save callback writes into it at that chunk's byte range.
     */
    private final MediaFile mMediaFile;
    private final DownloadContentStatus mDownloadContentStatus;
    private final ContentManagementEventBus mContentManagementEventBus;
    private final PlayableContent mPlayableContent;
    private final SmoothStreamingURI mLastUri;
    private final ContentUrlSelector mContentUrlSelector;
    private final int mNumberOfConcurrentDownloadRequests;
    private final SmoothStreamingContentStore mContentStore;
    private final ContentSessionContext mContext;
    /**
     * Upper bound on the size of one chunk when the missing ranges are split into requests.
     */
    private final long mMaxChunkSizeBytes;
    /**
     * A running request persists its partial progress each time it has downloaded more than this
     * many bytes past its last checkpoint.
     */
    private final long mCheckPointStepBytes;
    private final long mDownloadTimeoutNanos;
    /**
     * Requests built by start() that have not been handed to the download service yet;
     * submitDownloadRequest() drains it from the head.
     */
    private final Queue<DownloadRequest> mDownloadRequests;
    private final SingleFileDownloadConfig mSingleFileDownloadConfig;

    private final int mMaxDownloadRetries;


    /**
     * Requests currently handed to the download service, mapped to their chunk status; its size
     * caps concurrency, and a callback whose request is missing here is ignored.
     */
    private ConcurrentMap<DownloadRequest, DownloadRequestStatus> mDownloadingRequests;

    private boolean mStarted;
    private final MediaFileStatus mMediaFileStatus;

    SingleFileDownloader(
            @Nonnull final DownloadService downloadService,
            @Nonnull final MediaFile mediaFile,
            @Nonnull final MediaFileStatus mediaFileStatus,
            @Nonnull final DownloadContentStatus downloadContentStatus,
            @Nonnull final ContentManagementEventBus contentManagementEventBus,
            @Nonnull final PlayableContent playableContent,
            @Nonnull final SmoothStreamingURI lastUri,
            @Nonnull final ContentUrlSelector contentUrlSelector,
            final int numberOfConcurrentDownloadRequests,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final ContentSessionContext context,
            final long maxChunkSizeBytes,
            final long checkPointStepBytes,
            final long downloadTimeoutNanos) {
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mMediaFile = Preconditions.checkNotNull(mediaFile, "mediaFile");
        mDownloadContentStatus = Preconditions.checkNotNull(downloadContentStatus, "downloadContentStatus");
        mContentManagementEventBus = Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");
        mMediaFileStatus = Preconditions.checkNotNull(mediaFileStatus, "mediaFileStatus");
        mPlayableContent = Preconditions.checkNotNull(playableContent, "playableContent");
        mLastUri = Preconditions.checkNotNull(lastUri, "lastUri");
        mContentUrlSelector = Preconditions.checkNotNull(contentUrlSelector, "contentUrlSelector");
        mNumberOfConcurrentDownloadRequests = numberOfConcurrentDownloadRequests;
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mContext = Preconditions.checkNotNull(context, "context");
        mMaxChunkSizeBytes = maxChunkSizeBytes;
        mCheckPointStepBytes = checkPointStepBytes;
        mDownloadTimeoutNanos = downloadTimeoutNanos;
        mDownloadRequests = Queues.newConcurrentLinkedQueue();

        mSingleFileDownloadConfig = SingleFileDownloadConfig.getInstance();

        mMaxDownloadRetries = mSingleFileDownloadConfig.getMaxDownloadRetries();
    }

    /**
     * Removing the entry (rather than reading it) frees a concurrency slot, so the
     * submitDownloadRequest() call at the end can start the next queued chunk.
     */
    @Override
    public void onSuccess(@Nonnull final DownloadRequest downloadRequest, @Nonnull final DownloadStatistics downloadStatistics) {
        final DownloadRequestStatus downloadingChunkStatus = mDownloadingRequests.remove(downloadRequest);
        // The entry is gone when stop() cleared the map or a retry replaced this request.
        if (downloadingChunkStatus == null) {
            PlayerDLog.warnf("Request was canceled before");
            return;
        }
        mContentUrlSelector.notifyDownloadSuccess(downloadStatistics, DownloadType.FRAGMENT);
        // Save the downloadingChunkStatus after successfully write the whole request to the media file
        saveProgress(downloadingChunkStatus.getByteRange());
        submitDownloadRequest();
    }

    /**
     * The status stays in the map here, because retryDownloadRequest() looks it up again and
     * carries it over to the new request.
     */
    @Override
    public void onFailure(@Nonnull final DownloadRequest downloadRequest, @Nonnull final Exception e, @Nonnull final DownloadStatistics downloadStatistics) {
        final DownloadRequestStatus downloadingChunkStatus = mDownloadingRequests.get(downloadRequest);
        if (downloadingChunkStatus == null) {
            PlayerDLog.warnf("Request was canceled before");
            return;
        }
        ContentException translatedException = mExceptionUtils.translateExceptionForFragment(e, null, downloadStatistics);

        // When enabled, a full disk stops the download with a fatal error instead of retrying.
        if (mSingleFileDownloadConfig.getFasterSdCardDownload()
            && ContentException.ContentError.DISK_FULL.equals(translatedException.getErrorCode())) {
            mContentManagementEventBus.postEvent(
                    new FatalContentEventError(mPlayableContent, ContentSessionType.DOWNLOAD, translatedException, getConsumptionId(),
                    ContentSessionType.DOWNLOAD));
            return;
        }

        // Only CDN errors are capped; for example, with a limit of 3 the chunk turns fatal once
        // its try count reaches 4, while other errors (apart from disk full when that flag is on)
        // are retried without a cap by this method.
        if (translatedException.getErrorCode() == ContentException.ContentError.CDN_ERROR
            && downloadingChunkStatus.getTryCount() > mMaxDownloadRetries) {
            // The maximum number of retries has been exceeded, so report a fatal error instead of retrying.
            mContentManagementEventBus.postEvent(
                    new FatalContentEventError(mPlayableContent, ContentSessionType.DOWNLOAD, translatedException, getConsumptionId(),
                            ContentSessionType.DOWNLOAD));
            return;
        }
        mContentManagementEventBus.postEvent(new RetriableContentEventError(mPlayableContent, ContentSessionType.DOWNLOAD, translatedException,
                downloadingChunkStatus.getTryCount()));
        // The count is raised before the selector is notified, so the selector sees the number of
        // the attempt that is about to run.
        downloadingChunkStatus.setTryCount(downloadingChunkStatus.getTryCount() + 1);
        final ContentUrl contentUrl = mContentUrlSelector.getCurrentContentUrl();
        mContentUrlSelector.notifyDownloadFailure(translatedException, contentUrl, downloadingChunkStatus.getTryCount(),
                0L, false, null, downloadStatistics, DownloadType.FRAGMENT);
        // retryDownloadRequest() reads the current URL again after this notification, so any URL
        // switch the selector makes is picked up by the retry.
        retryDownloadRequest(downloadRequest);
    }

    @Override
    public void onDownloadProgress(@Nonnull final DownloadRequest downloadRequest, @Nonnull final DownloadStatistics downloadStatistics, final long timestamp) {
        final DownloadRequestStatus downloadingChunkStatus = mDownloadingRequests.get(downloadRequest);
        if (downloadingChunkStatus == null) {
            PlayerDLog.warnf("Request was canceled before");
            return;
        }
        // Bytes processed count from the start of this chunk, not from the start of the file.
        downloadingChunkStatus.setDownloadedBytes(downloadStatistics.getBytesProcessed());

        // Example: with a 1,048,576-byte step, a chunk starting at byte 1000 with 2,000,000 bytes
        // done and checkpoint 0 saves the range 1000 to 2000999 and moves the checkpoint to
        // 2,000,000.
        if (downloadingChunkStatus.getDownloadedBytes() - downloadingChunkStatus.getDownloadedBytesCheckPoint() > mCheckPointStepBytes) {
            final long start = downloadingChunkStatus.getByteRange().getStart() + downloadingChunkStatus.getDownloadedBytesCheckPoint();
            // Subtracting 1 makes the end inclusive, the same convention used in the Range header.
            final long end = downloadingChunkStatus.getByteRange().getStart() + downloadingChunkStatus.getDownloadedBytes() - 1;
            saveProgress(new ByteRange(start, end));
            downloadingChunkStatus.setDownloadedBytesCheckPoint(downloadingChunkStatus.getDownloadedBytes());
        }
    }

    /**
     * Nothing to clean up here; stop() already clears the in-flight map after it cancels the
     * requests.
     */
    @Override
    public void onCancel(@Nonnull final DownloadRequest downloadRequest) {}

    @Override
    public void start() {
        // The queue and the in-flight map are built before mStarted is set, so
        // submitDownloadRequest() finds both ready.
        buildDownloadRequests();
        mStarted = true;
        // If the file is already complete, an update is posted right away so listeners learn its
        // state without waiting for a download to finish.
        if (getDownloadedSizeBytes() == getTotalSizeBytes()) {
            SampleType sampleType = mLastUri.getStreamType().toSampleTypeForReporting();
            mContentManagementEventBus.postEvent(
                    new ContentEventDownloadUpdate(mPlayableContent, ContentSessionType.DOWNLOAD, sampleType));
        }
        submitDownloadRequest();
    }

    @Override
    public void stop() {
        if (!mStarted) {
            return;
        }
        // mStarted is cleared under the same monitor that guards submission, so no submit or retry
        // can hand the service a new request once cancellation begins.
        synchronized (mSubmitRequestMutex) {
            mStarted = false;
        }
        for (DownloadRequest downloadRequest : mDownloadingRequests.keySet()) {
            mDownloadService.cancelDownloadRequest(downloadRequest);
        }
        // Clearing the map makes any callback that arrives late for a cancelled request return
        // early.
        mDownloadingRequests.clear();
        if (getDownloadedSizeBytes() == getTotalSizeBytes()) {
            saveFullyDownloadedStatFile();
        }
        try {
            // A close failure is only logged, because the ranges already saved stay recorded.
            mMediaFile.close();
        } catch (final IOException e) {
            PlayerDLog.warnf(e.getMessage());
        }
    }

    @Override
    public long getDownloadedSizeBytes() {
        return mMediaFileStatus.getDownloadedSizeBytes();
    }

    @Override
    public float getPlayableDownloadRatio() {
        final float fileSizeBytes = mMediaFileStatus.getFileSizeBytes();
        return fileSizeBytes == 0 ? fileSizeBytes : mMediaFileStatus.getFirstDownloadedChunkSizeInBytes() / fileSizeBytes;
    }

    @Override
    public long getTotalSizeBytes() {
        return mMediaFileStatus.getFileSizeBytes();
    }

    private void buildDownloadRequests() {
        // Each returned range is at most mMaxChunkSizeBytes long and lies in a part of the file
        // not yet recorded as downloaded.
        final List<ByteRange> byteRanges =
                ByteRangeUtils.getUnDownloadedByteRanges(mMediaFileStatus.getSortedDownloadedByteRanges(), mMediaFileStatus.getFileSizeBytes(), mMaxChunkSizeBytes);
        for (ByteRange bytes : byteRanges) {
            // HTTP Range ends are inclusive, so a chunk from 0 to 1048575 asks for exactly
            // 1,048,576 bytes.
            final ImmutableMap<String, String> headers = ImmutableMap.of("Range", String.format(Locale.US, "bytes=%s-%s", bytes.getStart(), bytes.getEnd()));
            final String currentContentUrl = mLastUri.getAbsoluteUrl(mContentUrlSelector.getCurrentContentUrl().getUrl());
            // The callback is bound to this chunk's range, so the response body is written at the
            // matching offset in the file.
            final SaveCallback saveCallback = new SingleFileSaveCallback(mMediaFile, bytes);
            final DownloadRequestPriority requestPriority =
                    new DownloadRequestPriority(PriorityTier.BACKGROUND, (int) bytes.getSizeBytes(), DEFAULT_TIMESTAMP_NANOS);
            final DownloadRequest downloadRequest =
                    new BasicDownloadRequest(currentContentUrl, headers, saveCallback::save, this, mDownloadTimeoutNanos, requestPriority, true, true, false,
                            true, false);
            mDownloadRequests.offer(downloadRequest);
        }
        mDownloadingRequests = Maps.newConcurrentMap();
    }

    private void submitDownloadRequest() {
        synchronized (mSubmitRequestMutex) {
            if (!mStarted) {
                PlayerDLog.warnf("Downloader was stopped.");
                return;
            }

            // Fills free slots only; when the queue runs dry the loop stops, and later successes
            // find nothing more to submit.
            while (mDownloadingRequests.size() < mNumberOfConcurrentDownloadRequests) {
                if (mDownloadRequests.isEmpty()) {
                    break;
                }
                final DownloadRequest downloadRequest = mDownloadRequests.poll();
                ByteRange byteRange = ByteRange.fromDownloadRequest(downloadRequest);
                final DownloadRequestStatus chunkStatus = new DownloadRequestStatus(byteRange);
                // The status is stored before submission, so a callback that arrives right away
                // can already find it.
                mDownloadingRequests.put(downloadRequest, chunkStatus);
                mDownloadService.submitDownloadRequest(downloadRequest, true);
            }
        }
    }

    private void retryDownloadRequest(final DownloadRequest downloadRequest) {
        final DownloadRequestStatus downloadingChunkStatus = mDownloadingRequests.get(downloadRequest);
        if (downloadingChunkStatus == null) {
            PlayerDLog.warnf("Request was canceled before");
            return;
        }
        // A new request is built because the URL may differ from the failed one; headers,
        // callback, listener and priority are copied, so the retry covers the same range.
        final String currentContentUrl = mLastUri.getAbsoluteUrl(mContentUrlSelector.getCurrentContentUrl().getUrl());
        final DownloadRequest newDownloadRequest =
                new BasicDownloadRequest(currentContentUrl, downloadRequest.getHeaders(), downloadRequest.getDownloadCallback(),
                        downloadRequest.getListener(), downloadRequest.getAccessTokenRetrievalPolicy(), downloadRequest.getTimeoutInNanos(),
                        downloadRequest.getPriority(), downloadRequest.shouldDisableCompression(), downloadRequest.shouldUncompressResponse(),
                        downloadRequest.shouldUseHttpResponseCache(), downloadRequest.shouldAllowHttpRedirects(),
                        downloadRequest.shouldPersistHttpRedirects());
        synchronized (mSubmitRequestMutex) {
            if (!mStarted) {
                PlayerDLog.warnf("Downloader was stopped.");
                return;
            }
            // The new request is added before it is submitted and the old one removed afterwards,
            // all under the monitor, so callbacks for the new request find the shared status and
            // the in-flight count never drops enough for another queued chunk to start in between.
            mDownloadingRequests.put(newDownloadRequest, downloadingChunkStatus);
            mDownloadService.submitDownloadRequest(newDownloadRequest, true);
            mDownloadingRequests.remove(downloadRequest);
        }
    }

    private void saveProgress(ByteRange byteRange) {
        // Marking and saving happen as one step under this lock, so concurrent callbacks cannot
        // interleave their writes of the shared status; a failed save is only logged, and the
        // range stays marked in memory.
        synchronized (mDownloadContentStatus) {
            mMediaFileStatus.markDownloaded(byteRange);
            try {
                mDownloadContentStatus.save();
            } catch (final IOException e) {
                PlayerDLog.warnf("Failed to save progress: %s", e.getMessage());
            }
        }
        SampleType sampleType = mLastUri.getStreamType().toSampleTypeForReporting();
        mContentManagementEventBus.postEvent(
                new ContentEventDownloadUpdate(mPlayableContent, ContentSessionType.DOWNLOAD, sampleType));
        // Once the whole file is recorded, the stat file is written so the stream counts as fully
        // downloaded.
        if (getDownloadedSizeBytes() == getTotalSizeBytes()) {
            saveFullyDownloadedStatFile();
        }
    }

    private void saveFullyDownloadedStatFile() {
        synchronized (mContentStore) {
            // The stat file holds the stream's chunk count and this URI's chunk index, serialized
            // and stored under the asset id for that stream and chunk.
            final SerializableStreamStatus streamStatus = new SerializableStreamStatus(mLastUri.getStream().getNumChunks(), mLastUri.getChunkIndex());
            try {
                byte[] bytes = streamStatus.serialize();
                final InputStream inputStream = new ByteArrayInputStream(bytes);
                final int sizeInBytes = bytes.length;
                mContentStore.storeStatFile(mContext, mLastUri.getStream(), inputStream, sizeInBytes,
                        SingleFileStoreUtils.getAssetId(mLastUri.getStream(), mLastUri.getChunkIndex()));
            } catch (ContentException innerException) {
                // A failed store is logged as non-fatal and the download still counts as complete
                // in the saved status.
                PlayerDLog.warnf("(non-fatal) Failed to checkpoint streamState for stream %s...", mLastUri.getStream().getType());
            }
        }
    }

    @Nullable
    private String getConsumptionId() {
        if (mContentUrlSelector != null) {
            return mContentUrlSelector.getCurrentContentUrl().getSessionId();
        }
        return null;
    }
}
