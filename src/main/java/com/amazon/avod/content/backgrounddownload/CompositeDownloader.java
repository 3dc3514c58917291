/*
 * Builds one SingleFileDownloader per stream URI and wraps them so callers drive them as a single
 * DownloadTask. Every URI of the same asset shares one DownloadContentStatus. newDownloadTask
 * first reads or creates the status objects, then creates the media files and per-file
 * downloaders, and finally registers the composite on the event bus. start and stop pass the call
 * on to every child, the byte counts are sums over the children, and the playable ratio is the
 * highest child ratio. Each download-update event makes the composite compare downloaded bytes
 * with total bytes; when they are equal it posts the completion events once.
 */
package com.amazon.avod.content.backgrounddownload;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.event.ContentEventDownloadUpdate;
import com.amazon.avod.content.event.ContentEventDownloaded;
import com.amazon.avod.content.event.ContentEventStartDownloading;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.ByteRange;
import com.amazon.avod.content.smoothstream.storage.singlefile.DownloadContentStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.JsonDownloadContentStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.MediaFileStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.RandomAccessFileBasedMediaFile;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileStoreUtils;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Composite content downloader, contains one instance per file to be downloaded.
 * This class should be used through {@link DownloadTask} interface
 */
/* package access */ class CompositeDownloader implements DownloadTask {

    /**
     * Child tasks in the order of the URI list; start, stop and all size queries iterate them in
     * this order.
     */
    private final List<DownloadTask> mDownloadTasks;
    private final ContentManagementEventBus mContentManagementEventBus;
    private final PlayableContent mContent;
    /**
     * Guards handleDownloadUpdateEvent so the audio, video and downloaded events are posted by
     * only one call.
     */
    private boolean mSentDownloadedEvent = false;

    /* package access */ static DownloadTask newDownloadTask(@Nonnull final List<SmoothStreamingURI> uris,
                                                             @Nonnull final DownloadService downloadService,
                                                             @Nonnull final File downloadDirectory,
                                                             @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                                             @Nonnull final ContentUrlSelector contentUrlSelector,
                                                             @Nonnull final PlayableContent content,
                                                             @Nonnull final SingleFileDownloadConfig config,
                                                             @Nonnull final SmoothStreamingContentStore store,
                                                             @Nonnull final ContentSessionContext contentSessionContext)
            throws IOException {

        final List<DownloadTask> downloadTasks = Lists.newArrayListWithCapacity(uris.size());

        // Create a map that will contain reference to the download status for each asset
        final Map<String, DownloadContentStatus> downloadContentStatusMap = Maps.newHashMap();

        // First pass: every asset id gets exactly one status object, either read from its status
        // file or new. URIs with the same stream and chunk index then share one instance, and the
        // status file is read once per asset rather than once per URI.
        for (final SmoothStreamingURI uri :  uris) {
            final String assetId = SingleFileStoreUtils.getAssetId(uri.getStream(), uri.getChunkIndex());

            // Try to read the download status of an asset only if previous component of
            // the asset is not found in the map
            if (!downloadContentStatusMap.containsKey(assetId)) {
                // Status files know the status of the media files in an asset.
                downloadContentStatusMap.put(
                        assetId,
                        JsonDownloadContentStatus.fromFileOrNew(
                                SingleFileStoreUtils.buildDownloadStatusFilePath(uri, downloadDirectory))
                );
            }
        }

        // Second pass: relies on the map being complete, so it can only run after the first loop
        // has finished.
        for (final SmoothStreamingURI uri : uris) {

            // Use the media file 4CC, not the 4CC for the entire asset
            final String mediaFileName =
                    config.getShouldAppendFourCCToFileName() ?
                    SingleFileStoreUtils.getFileNameWithFourCCFromSSU(uri) :
                    SingleFileStoreUtils.getFileNameFromSSU(uri);
            final String mediaFilePath = SingleFileStoreUtils.buildMediaFilePath(uri, downloadDirectory, mediaFileName);

            // The range end is treated as the last byte index, so the size is end + 1; a range
            // ending at byte 999 gives a 1000-byte file.
            final long fileSizeBytes = ByteRange.fromSmoothStreamingURI(uri).getEnd() + 1;
            final RandomAccessFileBasedMediaFile mediaFile = RandomAccessFileBasedMediaFile.newInstance(mediaFilePath,
                                                                                                        fileSizeBytes,
                    StorageHelper.getInstance());
            // Uses the same asset-id derivation as the first loop, so this lookup always finds an
            // entry and never returns null.
            final DownloadContentStatus downloadContentStatus = downloadContentStatusMap.get(
                    SingleFileStoreUtils.getAssetId(uri.getStream(), uri.getChunkIndex())
            );
            // A file name already listed, either from a status read back from disk or from an
            // earlier URI with the same name, is not added a second time.
            if (!downloadContentStatus.getFileNames().contains(mediaFileName)) {
                downloadContentStatus.addMediaFileStatus(mediaFileName, uri.getQualityLevel().getBitrate(), fileSizeBytes);
            }

            // This per-file status and the asset-wide status are both handed to the child, which
            // works on the same objects the other children of this asset see.
            final MediaFileStatus fileStatus = downloadContentStatus.getMediaFileStatus(mediaFileName);
            final int concurrentRequests;
            // Non-video URIs fall to the audio setting; with the default config that means 2
            // parallel requests for video and 1 for audio.
            if (uri.isVideo()) {
                concurrentRequests = config.getVideoConcurrentRequests();
            } else {
                concurrentRequests = config.getAudioConcurrentRequests();
            }

            // The chunk size, checkpoint step and timeout come from the config on every call; the
            // timeout is passed as total nanoseconds.
            downloadTasks.add(
                    new SingleFileDownloader(downloadService,
                                             mediaFile,
                                             fileStatus,
                                             downloadContentStatus,
                                             contentManagementEventBus,
                                             content,
                                             uri,
                                             contentUrlSelector,
                                             concurrentRequests,
                                             store,
                                             contentSessionContext,
                                             config.getMaxChunkSizeBytes(),
                                             config.getCheckPointStepBytes(),
                                             config.getDownloadRequestTimeout().getTotalNanoSeconds()));

        }

        final CompositeDownloader downloader = new CompositeDownloader(downloadTasks, contentManagementEventBus, content);
        // Registration is what lets the @Subscribe handler below receive update events; a
        // composite built through the constructor alone is never notified of completion.
        contentManagementEventBus.registerEventBusHandler(downloader);
        return downloader;
    }

    /* package access */ CompositeDownloader(@Nonnull final List<DownloadTask> downloadTasks,
                                             @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                             @Nonnull final PlayableContent content) {

        mDownloadTasks = Preconditions.checkNotNull(downloadTasks, "downloadTasks");
        mContentManagementEventBus = Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");
        mContent = Preconditions.checkNotNull(content, "playableContent");
    }

    @Override
    public void start() {
        // Every child is started before the start event is posted, so the event's total size
        // covers all files.
        for (final DownloadTask task : mDownloadTasks) {
            task.start();
        }
        // The total posted here is the sum of the children's totals, the same value the completion
        // check later compares against.
        mContentManagementEventBus.postEvent(new ContentEventStartDownloading(mContent, ContentSessionType.DOWNLOAD, getTotalSizeBytes()));
    }

    @Override
    public void stop() {
        for (final DownloadTask task : mDownloadTasks) {
            task.stop();
        }
    }

    @Override
    public long getDownloadedSizeBytes() {
        // Accumulates in a long, so large files across many children add up without int overflow.
        long downloadedSizeBytes = 0;

        for (final DownloadTask task : mDownloadTasks) {
            downloadedSizeBytes += task.getDownloadedSizeBytes();
        }

        return downloadedSizeBytes;
    }

    @Override
    public float getPlayableDownloadRatio()
    {
        // An empty task list leaves the ratio at 0. Otherwise the best-progressed child decides:
        // ratios of 0.2, 0.7 and 0.5 give 0.7.
        float maxPlayableRatio = 0f;
        // Return the highest of the ratios of all download tasks
        for (final DownloadTask task : mDownloadTasks) {
            if (maxPlayableRatio < task.getPlayableDownloadRatio()) {
                maxPlayableRatio = task.getPlayableDownloadRatio();
            }
        }

        return maxPlayableRatio;
    }

    @Override
    public long getTotalSizeBytes() {
        // Sums each child's total at call time rather than caching it, so the value reflects
        // whatever the children currently report.
        long totalSizeBytes = 0;
        for (final DownloadTask task : mDownloadTasks) {
            totalSizeBytes += task.getTotalSizeBytes();
        }

        return totalSizeBytes;
    }

    @Subscribe
    public void handleDownloadUpdateEvent(final ContentEventDownloadUpdate contentEventDownloadUpdate) {
        // Any update event triggers the check, whichever sample type it carries. With no children
        // both sums are 0, so the first update event already counts as complete.
        if (!mSentDownloadedEvent && getDownloadedSizeBytes() == getTotalSizeBytes()) {
            // Audio and video updates are posted before the downloaded event, so listeners see
            // final progress for both sample types first.
            mContentManagementEventBus.postEvent(new ContentEventDownloadUpdate(
                    mContent,
                    ContentSessionType.DOWNLOAD,
                    SampleType.AUDIO_SAMPLE
            ));
            mContentManagementEventBus.postEvent(new ContentEventDownloadUpdate(
                    mContent,
                    ContentSessionType.DOWNLOAD,
                    SampleType.VIDEO_SAMPLE
            ));
            mContentManagementEventBus.postEvent(new ContentEventDownloaded(
                    mContent,
                    ContentSessionType.DOWNLOAD
            ));
            // Once set, later update events skip the comparison entirely, even if the byte counts
            // change afterwards.
            mSentDownloadedEvent = true;
        }
    }
}
