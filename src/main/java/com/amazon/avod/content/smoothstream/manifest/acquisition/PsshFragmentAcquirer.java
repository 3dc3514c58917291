package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.downloading.SmoothStreamingDownloadExceptionUtils;
import com.amazon.avod.content.smoothstream.downloading.SmoothStreamingRequestPrioritizationUtils;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.DownloadType;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.memory.SlowGrowingDirectBuffer;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.playback.drm.DrmScheme;
import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates the basic logic for downloading or reading from disk and parsing the pssh init fragment data from
 * SmoothStreaming content.
 */
public class PsshFragmentAcquirer {

    /*
     * Controls if we allow HTTP redirects.
     */
    private static final boolean PSSH_FRAGMENT_ALLOW_HTTP_REDIRECTS = true;

    /**
     * Controls if we disable compression for the PSSH init fragment request.
     */
    private static final boolean PSSH_FRAGMENT_DISABLE_COMPRESSION = true;

    /**
     * Controls if we enable the un-compression of the data.
     */
    static final boolean PSSH_FRAGMENT_ENABLE_UNCOMPRESSION = true;

    /**
     * Controls if we persist the http redirects.
     */
    private static final boolean PSSH_FRAGMENT_PERSIST_HTTP_REDIRECTS = false;

    /**
     * The amount of memory to allocate for fragment downloads by default.  This buffer is grown automatically, but
     * allocating enough at the beginning to handle most fragment sizes can improve performance slightly.
     */
    private static final int VIDEO_FRAGMENT_BUFFER_DEFAULT_LENGTH_BYTES = 1024 * 1024;

    /** The delegate {@code RetryingObjectAcquirer} used for actual retrying download or disk loading logic */
    private final RetryingObjectAcquirer<ProtectionHeader> mDelegate;

    /** The SmoothStreamingContentStore used to store fetched video data */
    private final SmoothStreamingContentStore mContentStore;

    /** The {@link SmoothStreamingDownloadExceptionUtils} to translate the standard exceptions thrown by
     * {@code DownloadService} into {@code ContentException} for PSSH init fragments */
    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils;

    /** The {@link Mp4FragmentParser} to use for parsing fragment data */
    private final Mp4FragmentParser mParser;

    /** Playback configuration object */
    private final SmoothStreamingPlaybackConfig mConfig;

    /** The utility class to compute request priorities */
    private final SmoothStreamingRequestPrioritizationUtils mPrioritizationUtils;

    /** MediaProfiler used to profile the acquisition stages */
    private final MediaProfiler mMediaProfiler;

    /** The DRM scheme to use */
    private final DrmScheme mDrmScheme;

    /**
     * Create a new {@code PsshFragmentAcquirer}.
     *
     * @param mediaProfiler The {@link MediaProfiler} to use for profiling metrics
     * @param downloadService The DownloadService singleton
     * @param eventBus ContentManagementEventBus singleton
     * @param contentStore The {@link SmoothStreamingContentStore} singleton
     * @param parser The {@link Mp4FragmentParser} singleton to use for parsing the fragment data
     * @param drmScheme The DRM scheme to use
     */
    public PsshFragmentAcquirer(
            @Nonnull final DownloadService downloadService,
            @Nonnull final ContentManagementEventBus eventBus,
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final Mp4FragmentParser parser,
            @Nullable final DrmScheme drmScheme) {
        // Production wiring: a fresh retrying delegate and exception translator, with the config
        // singleton shared by config and prioritization.
        this(
                mediaProfiler,
                new RetryingObjectAcquirer<ProtectionHeader>(downloadService, eventBus),
                contentStore,
                new SmoothStreamingDownloadExceptionUtils(),
                parser,
                SmoothStreamingPlaybackConfig.INSTANCE,
                new SmoothStreamingRequestPrioritizationUtils(SmoothStreamingPlaybackConfig.INSTANCE),
                drmScheme);
    }

    /**
     * Create a new {@code PsshFragmentAcquirer}.
     *
     * @param mediaProfiler The {@link MediaProfiler} to use for profiling metrics
     * @param delegate The delegate {@code RetryingObjectAcquirer} to use to do the actual downloading or disk loads
     * @param contentStore The {@link SmoothStreamingContentStore} singleton
     * @param exceptionUtils The {@link SmoothStreamingDownloadExceptionUtils} to use to translate {@code DownloadService}
     *      exceptions into {@code ContentException}
     * @param parser The {@link Mp4FragmentParser} singleton to use for parsing the fragment data
     * @param config The {@link SmoothStreamingPlaybackConfig} singleton
     * @param prioritizationUtils The SmoothStreamingRequestPrioritizationUtils singleton to use to
     *      compute fragment request priorities
     * @param drmScheme The DRM scheme to use
     */
    PsshFragmentAcquirer(
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final RetryingObjectAcquirer<ProtectionHeader> delegate,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final SmoothStreamingDownloadExceptionUtils exceptionUtils,
            @Nonnull final Mp4FragmentParser parser,
            @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final SmoothStreamingRequestPrioritizationUtils prioritizationUtils,
            @Nullable final DrmScheme drmScheme) {
        // Every collaborator except the DRM scheme is required; a null scheme only means
        // PlayReady-specific PSSH parsing is off.
        mMediaProfiler = Preconditions.checkNotNull(mediaProfiler, "mediaProfiler");
        mDelegate = Preconditions.checkNotNull(delegate, "delegate");
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mExceptionUtils = Preconditions.checkNotNull(exceptionUtils, "exceptionUtils");
        mParser = Preconditions.checkNotNull(parser, "parser");
        mConfig = Preconditions.checkNotNull(config, "config");
        mPrioritizationUtils = Preconditions.checkNotNull(prioritizationUtils, "prioritizationUtils");
        mDrmScheme = drmScheme;
    }

    /**
     * Retrieve and parse the {@link ProtectionHeader} from a PSSH init fragment.  The fragment may be present on disk, or it
     * may need to be downloaded.
     *
     * @param trackNumber The fragment number
     * @param urlSelector The {@link ContentUrlSelector} to be used to determine server and session URLs
     * @param context The {@link ContentSessionContext} to be used to parse information about the content
     * @return extracted ProtectionHeader
     * @throws ContentException If an error occurs retrieving the data for any reason
     */
    public ProtectionHeader getProtectionHeaderFromFragment(final int trackNumber,
                                                   final ContentUrlSelector urlSelector,
                                                   final ContentSessionContext context,
                                                   final boolean isVideoStream,
                                                           final String inOneRtMIDsCSV)
            throws ContentException {

        // A single index serves as both the fragment and the final fragment index.
        return getProtectionHeaderFromFragment(trackNumber, trackNumber, urlSelector, context, isVideoStream, inOneRtMIDsCSV);
    }

    /**
     * Retrieve and parse the {@link ProtectionHeader} from a PSSH init fragment.  Supports estimating final fragment index.
     *
     * @param fragmentIndex The PSSH data fragment number
     * @param finalFragmentIndex The final fragment number for the stream - this parameter is only used for representing
     *                           the fragment duration when storing on disk or downloading
     * @param urlSelector The {@link ContentUrlSelector} to be used to determine server and session URLs
     * @param context The {@link ContentSessionContext} to be used to parse information about the content
     * @param isVideoStream If true this request is for video stream, else it is for audio stream
     * @param inOneRtMIDsCSV Identifier string passed on to the download request
     * @return extracted ProtectionHeader
     * @throws ContentException If an error occurs retrieving the data for any reason
     */
    public ProtectionHeader getProtectionHeaderFromFragment(
            final int fragmentIndex,
            final int finalFragmentIndex,
            final ContentUrlSelector urlSelector,
            final ContentSessionContext context,
            final boolean isVideoStream,
            final String inOneRtMIDsCSV) throws ContentException {
        //Any stream's url template should be sufficient to get the pssh
        StreamIndex streamIndex = isVideoStream ? context.getStreamSelections().getVideoStream() : context.getStreamSelections().getAudioStream();
        // Any quality level's URL template yields the PSSH, so the first sorted entry is used; an
        // empty quality list would throw here.
        QualityLevel qualityLevel = streamIndex.getSortedQualityLevels(fragmentIndex)[0];
        final SmoothStreamingURI psshFragmentUrl = new SmoothStreamingURI(streamIndex, qualityLevel,
                fragmentIndex, finalFragmentIndex, true);

        final RetryingObjectAcquirer.RetryingObjectAcquirerCallbacks<ProtectionHeader> callbacks =
                new RetryingObjectAcquirer.RetryingObjectAcquirerCallbacks<ProtectionHeader>() {
                    @Override
                    public boolean localObjectExists() {
                        // True when any quality of this fragment is stored, not necessarily the
                        // one in psshFragmentUrl, which is why the read below loads the best
                        // stored quality.
                        return mContentStore.isAnyFragmentAvailable(context, psshFragmentUrl);
                    }

                    @Override
                    public ProtectionHeader readLocalObject(@Nullable final Map<String, List<String>> responseHeaders) throws ContentException {
                        // The finally block stops this timer even when locating or loading the
                        // fragment throws.
                        mMediaProfiler.start(ProfilerMetrics.RTW_LOAD_PSSH_FRAGMENT_FROM_DISK);
                        ByteBuffer fileData = null;
                        try {
                            final SmoothStreamingURI bestQualityDownloadedFragmentUri = mContentStore.getBestQualityAvailable(context, psshFragmentUrl);
                            fileData = mContentStore.loadFragment(context, bestQualityDownloadedFragmentUri);
                        } finally {
                            mMediaProfiler.stop(ProfilerMetrics.RTW_LOAD_PSSH_FRAGMENT_FROM_DISK);
                        }

                        // The whole buffer capacity is copied, and rewind is needed first because
                        // get reads from the current position.
                        final int bufferSize = fileData.capacity();
                        final byte[] targetArray = new byte[bufferSize];
                        ((Buffer) fileData).rewind();
                        fileData.get(targetArray, 0, bufferSize);

                        mMediaProfiler.start(ProfilerMetrics.RTW_PARSE_PSSH_FRAGMENT);
                        try{
                            // PlayReady-specific PSSH extraction applies only for
                            // DrmScheme.PLAYREADY; any other scheme, or null, passes false.
                            return mParser
                                    .parse(targetArray, 0, bufferSize, psshFragmentUrl.isAudio(),
                                           new SlowGrowingDirectBuffer(VIDEO_FRAGMENT_BUFFER_DEFAULT_LENGTH_BYTES))
                                    .getPssh(mDrmScheme == DrmScheme.PLAYREADY);
                        } finally {
                            mMediaProfiler.stop(ProfilerMetrics.RTW_PARSE_PSSH_FRAGMENT);
                            // The loaded buffer goes back to the store whether parsing succeeds or
                            // throws; parsing uses the copied array, so releasing it afterwards is
                            // safe.
                            mContentStore.releaseBuffer(context.getSessionType(), fileData);
                        }
                    }

                    @Override
                    public void deleteLocalObject() {
                        // Called by the delegate to drop a stored fragment so it is not reused.
                        mContentStore.deleteErroredFragment(context, psshFragmentUrl);
                    }

                    @Override
                    public void save(final InputStream fragmentInputStream, final int contentLength) throws ContentException {
                        // The url selector should only be null in the case of ContentSessionType.DOWNLOADED
                        // ...in which case this method should never be called.
                        final ContentUrlSelector urlSelector = context.getContentUrlSelector();
                        // With no selector, the fragment is stored with a null source URL.
                        final String url = (urlSelector == null) ? null : urlSelector.getCurrentContentUrl().getUrl();
                        mContentStore.storeFragment(context, psshFragmentUrl, fragmentInputStream, contentLength, url);
                    }

                    @Override
                    public String getObjectUrl(final ContentUrl currentContentUrl) {
                        // Resolved against the content URL handed in for each attempt, so a retry
                        // on a different server URL gets a matching absolute URL.
                        return psshFragmentUrl.getAbsoluteUrl(currentContentUrl.getUrl());
                    }

                    @Override
                    public Map<String, String> getObjectHeaders() {
                        return psshFragmentUrl.getDownloadHeaders();
                    }

                    @Override
                    public ContentException translateException(final Exception exception, @Nullable final DownloadStatistics downloadStatistics) {
                        return mExceptionUtils.translateExceptionForFragment(exception, null, downloadStatistics);
                    }

                };

        // Outer timer for the whole acquisition; the disk-load and parse timers run nested inside
        // it.
        mMediaProfiler.start(ProfilerMetrics.RTW_ACQUIRE_PSSH_FRAGMENT);
        // Request compression is disabled, and the override argument is the negation of
        // PSSH_FRAGMENT_ENABLE_UNCOMPRESSION, so false while that flag is true. There is no
        // wall-clock limit, and priority is computed with offset 0.
        try {
            // Framework for do the downloading and disk loading
            return mDelegate.acquireObject(
                    urlSelector,
                    context.getContent(),
                    context.getSessionType(),
                    mConfig.getNumberOfPsshFragmentDownloadTries(),
                    mConfig.getStreamingRetryDelayBackoff(),
                    null, // Maximum wall clock time
                    callbacks,
                    mPrioritizationUtils.computeFragmentPriority(context.getEffectiveSessionType(), psshFragmentUrl, 0),
                    PSSH_FRAGMENT_ALLOW_HTTP_REDIRECTS,
                    PSSH_FRAGMENT_DISABLE_COMPRESSION,
                    PSSH_FRAGMENT_PERSIST_HTTP_REDIRECTS,
                    mConfig.getPsshFragmentDownloadTimeout(),
                    !PSSH_FRAGMENT_ENABLE_UNCOMPRESSION,   // Override request compression
                    inOneRtMIDsCSV,
                    DownloadType.FRAGMENT,
                    context.getSpecification().getContentType(),
                    mConfig.isPsshFragmentResponseCacheEnabled(),
                    true,
                    false);
        } finally {
            mMediaProfiler.stop(ProfilerMetrics.RTW_ACQUIRE_PSSH_FRAGMENT);
        }
    }

    /**
     * Cancel requested downloading or disk save operation to prevent calls to  the
     * {@link RetryingObjectAcquirer.RetryingObjectAcquirerCallbacks}.
     */
    public void cancel() {
        // After this, the delegate is meant to stop invoking the callbacks built above, so a late
        // download cannot write into the content store.
        mDelegate.cancel();
    }

    /**
     * Each key must match between its start and stop calls, or the profiler records unmatched
     * stages.
     */
    private static class ProfilerMetrics {
        // Profiler metrics for various stages of this download, load, parse flow
        private static final String RTW_ACQUIRE_PSSH_FRAGMENT = "rtwAcquirePSSHFragment";
        private static final String RTW_LOAD_PSSH_FRAGMENT_FROM_DISK = "rtwLoadPSSHFragmentFromDisk";
        private static final String RTW_PARSE_PSSH_FRAGMENT = "rtwParsePSSHFragment";
    }
}
