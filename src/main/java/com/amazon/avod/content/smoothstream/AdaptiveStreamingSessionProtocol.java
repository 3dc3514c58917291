/*
 * Connects a manifest-driven streaming session to the playback layer's session protocol.
 * initialize binds the session context, content accessor and ready-to-watch checker, captures the
 * selected video, audio and image stream indexes, and builds video, audio and an initial subtitle
 * sample stream. start and seekTo resolve a requested time into the live time window and onto a
 * video chunk boundary, record it as the play position in shared session state, and move the
 * streams there; getNextSample then reads from the stream that matches each sample type and turns
 * corruption in downloaded content into a seek past the bad chunk. Most public methods hold mMutex
 * and call checkInitialized, so they throw IllegalStateException before initialize or after
 * dispose. stop removes the fragment event listener that start attached and releases the parser.
 */
package com.amazon.avod.content.smoothstream;

import android.content.Context;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.exceptions.CorruptDataStreamException;
import com.amazon.avod.content.exceptions.StreamSeekOverException;
import com.amazon.avod.content.image.ImageDownloaderFactory;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.PeriodView;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.RefreshableStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class implements the SmoothStreaming protocol.
 *
 */
public class AdaptiveStreamingSessionProtocol implements PlaybackSessionProtocol {

    /**
     * Display name that a subtitle request uses to ask for forced narrative. The request is
     * compared case-insensitively, but the stream label is checked with a case-sensitive contains.
     */
    private static final String FORCED_NARRATIVE = "forced";
    /**
     * Sentinel from getNextSafeVideoTimeStampInNanos meaning no chunk follows the corrupt one,
     * which makes getNextSample report NO_MORE_DATA instead of seeking.
     */
    private static final long INVALID_TIME = -1;

    private final Mp4FragmentParser mMp4FragmentParser;
    private final ContentManagementEventBus mContentManagementEventBus;
    /**
     * Not final because dispose sets it to null; startStream and getSampleStreamState check for
     * that.
     */
    private SampleStreamFactory mStreamFactory;
    private ContentSessionContext mContentSessionContext;
    private ReadyToWatch mReadyToWatch;
    /**
     * Set by initialize and cleared by dispose; checkInitialized throws while it is false.
     */
    private boolean mIsInitialized = false;

    /**
     * Read once in initialize from the stream selections; the video and audio indexes drive
     * chunk-boundary resolution and the safe-time search after corruption.
     */
    private StreamIndex mVideoStreamIndex;
    private StreamIndex mAudioStreamIndex;
    private StreamIndex mImageStreamIndex;

    private SampleStream mVideoStream;
    private SampleStream mAudioStream;
    /**
     * Current subtitle stream. It supplies subtitle samples, follows seeks, and is replaced by
     * startStream when the requested language or display name no longer matches.
     */
    private SampleStream mSubtitleStream;
    /**
     * Every subtitle stream created this session, including replaced ones, so that stop can stop
     * all of them; emptied only by dispose.
     */
    private final List<SampleStream> mSubtitleStreams;
    private final DefaultQualityConfiguration mQualityConfiguration;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final FragmentEventMessageListener mFragmentEventMessageListener;
    private final Context mAppContext;
    private final ImageDownloaderFactory mImageDownloaderFactory;
    /**
     * Created on the first start when an image stream index exists; stopped and disposed by
     * dispose.
     */
    private ImageDownloader mImageDownloader;
    private final PlaybackEventReporter mPlaybackEventReporter;
    /**
     * Read once at construction; gates the per-period aspect ratio logic in getVideoConfig and
     * generateAspectRatioMap.
     */
    private final boolean mIsFrameAccurateAspectRatioHandlingEnabled;
    /**
     * Reference to the accessor
     */
    @Nullable
    private ContentAccessor mAccessor;
    /**
     * Synchronization object.
     */
    private final Object mMutex = new Object();

    /**
     * Constructor for AdaptiveStreamingSessionProtocol
     */
    public AdaptiveStreamingSessionProtocol(@Nonnull final Context appContext,
                                            @Nonnull final Mp4FragmentParser mp4FragmentParser,
                                            @Nonnull final SampleStreamFactory streamFactory,
                                            @Nonnull final SmoothStreamingPlaybackConfig config,
                                            @Nonnull final DefaultQualityConfiguration qualityConfiguration,
                                            @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                            @Nonnull final PlaybackEventReporter playbackEventReporter,
                                            @Nonnull final MediaDefaultConfiguration mediaDefaultConfiguration) {
        mAppContext = Preconditions.checkNotNull(appContext, "appContext");
        mQualityConfiguration = Preconditions.checkNotNull(qualityConfiguration, "qualityConfiguration");
        mMp4FragmentParser = Preconditions.checkNotNull(mp4FragmentParser, "mp4FragmentParser");
        mStreamFactory = Preconditions.checkNotNull(streamFactory, "streamFactory");
        mContentManagementEventBus = Preconditions.checkNotNull(contentManagementEventBus, "contentManagementEventBus");
        mConfig = Preconditions.checkNotNull(config, "config");
        // One listener instance per protocol, so the object that start registers is the same one
        // that stop removes.
        mFragmentEventMessageListener = new FragmentEventMessageListener();
        // Taken from the shared factory instance rather than from a constructor argument.
        mImageDownloaderFactory = ImageDownloaderFactory.getInstance();
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter");
        mIsFrameAccurateAspectRatioHandlingEnabled =
                Preconditions.checkNotNull(mediaDefaultConfiguration, "mediaDefaultConfiguration").isFrameAccurateAspectRatioHandlingEnabled();
        // Starts empty; initialize adds the first subtitle stream.
        mSubtitleStreams = new ArrayList<>();
    }

    /**
     * The context is assigned first because the stream indexes and the factory calls read from it,
     * and the accessor must be set before the streams are built because the factory receives it.
     */
    @Override
    public void initialize(@Nonnull final ContentSessionContext contentSessionContext,
                           @Nonnull final ContentAccessor contentAccessor,
                           @Nonnull final ReadyToWatch readyToWatch) {
        synchronized (mMutex) {
            this.mContentSessionContext = Preconditions.checkNotNull(contentSessionContext, "context");

            // The indexes are captured here and kept for the whole session.
            mVideoStreamIndex  = mContentSessionContext.getStreamSelections().getVideoStream();
            mAudioStreamIndex  = mContentSessionContext.getStreamSelections().getAudioStream();
            mImageStreamIndex = mContentSessionContext.getStreamSelections().getImageStreamStream();

            mAccessor = Preconditions.checkNotNull(contentAccessor, "contentAccesor");
            this.mReadyToWatch = Preconditions.checkNotNull(readyToWatch, "readyToWatch");

            this.mVideoStream  = mStreamFactory.newVideoStream(mContentSessionContext, mAccessor);
            this.mAudioStream  = mStreamFactory.newAudioStream(mContentSessionContext, mAccessor);

            // initial subtitle stream, created without a language code or display name
            this.mSubtitleStream = mStreamFactory.newSubtitleStream(mContentSessionContext, mAccessor, null, null);
            // Recorded so that stop still reaches this stream after startStream replaces it as the
            // current one.
            mSubtitleStreams.add(mSubtitleStream);
            this.mIsInitialized = true;
        }
    }

    /**
     * Asks the ready-to-watch checker whether playback can resume at the given time and reduces
     * its result to the ready flag.
     */
    @Override
    public boolean canResumeFromTimeInNanos(final long timeInNanos) {
        synchronized (mMutex) {
            this.checkInitialized();
            return mReadyToWatch.canResumeFromTimeInNanos(timeInNanos).isReadyToWatch();
        }
    }

    @Override
    public boolean canStartWatchingFromTimeInNanos(final long timeInNanos) {
        synchronized (mMutex) {
            this.checkInitialized();
            return mReadyToWatch.canStartWatchingFromTimeInNanos(timeInNanos).isReadyToWatch();
        }
    }

    @Override
    public long getFirstAvailablePositionInNanos(@Nullable final StreamType streamType) {
        synchronized (mMutex) {
            this.checkInitialized();
            return mAccessor.getFirstAvailableTimeInNanos(streamType);
        }
    }

    /**
     * Unlike the neighbouring getters, this one reads the accessor without taking mMutex.
     */
    @Override
    public long getLastAvailablePositionInNanos(@Nullable final StreamType streamType) {
        this.checkInitialized();
        return mAccessor.getLastAvailableTimeInNanos(streamType);
    }

    @Override
    public long getMaxFrontBufferSizeInMillis() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mContentSessionContext.getMaxFrontBufferSize().getTotalMilliseconds();
        }
    }

    @Override
    public long getMaxBackBufferSizeInMillis() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mContentSessionContext.getMaxBackBufferSize().getTotalMilliseconds();
        }
    }

    /**
     * Accepts any type except audio or video, and whatever type is passed, it stops only the
     * current subtitle stream. Before initialize that stream is null, so the call does nothing.
     */
    @Override
    public void stopStream(@Nonnull final StreamType streamType) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(streamType, "streamType");
            Preconditions.checkArgument((streamType != StreamType.AUDIO && streamType != StreamType.VIDEO),
                                        "streamType should not be audio/video");

            if (mSubtitleStream != null) {
                mSubtitleStream.stop();
            }
        }
    }

    /**
     * Reuses the current subtitle stream when isSameSubtitleStream says it already satisfies the
     * language and display name. Otherwise the factory builds a new one, which becomes current and
     * is added to the list. The replaced stream is not stopped here; it stays in mSubtitleStreams
     * until stop. The current stream is then started at the given time.
     */
    @Override
    public void startStream(@Nonnull final StreamType streamType, final long timeInNanos, @Nullable final String languageCode,
                @Nullable final String displayName) {
        synchronized (mMutex) {
            Preconditions.checkNotNull(streamType, "streamType");
            Preconditions.checkArgument((streamType != StreamType.AUDIO && streamType != StreamType.VIDEO),
                                        "streamType should not be audio/video");
            PlayerDLog.devf("AdaptiveStreamingSessionProtocol: startStream languageCode = %s, displayName = %s", languageCode, displayName);

            if (!isSameSubtitleStream(mSubtitleStream, languageCode, displayName)) {
                // The factory is null after dispose; in that case the existing current stream is
                // kept.
                if (mStreamFactory != null) {
                    mSubtitleStream = mStreamFactory.newSubtitleStream(mContentSessionContext, mAccessor, languageCode, displayName);
                    PlayerDLog.devf("AdaptiveStreamingSessionProtocol: creating new subtitle stream = %s", mSubtitleStream);
                    // If the factory returns null, the current subtitle stream becomes null,
                    // nothing is started, and later subtitle reads return NO_STREAM_AVAILABLE.
                    if (mSubtitleStream != null) {
                        mSubtitleStreams.add(mSubtitleStream);
                    }
                }
            }

            if (mSubtitleStream != null) {
                mSubtitleStream.startAtNanos(timeInNanos);
            }
        }
    }

    /**
     * Decides whether an existing subtitle stream already satisfies a request; a null stream never
     * does. Examples: the request (null, null) matches any stream; ("fr", null) matches a stream
     * whose language is "FR"; (any, "English") matches label "english" whatever the language;
     * ("en", "forced") matches language "en" with label "English forced" but not label "English
     * Forced", because contains is case-sensitive.
     */
    private boolean isSameSubtitleStream(@Nullable final SampleStream subtitleStream,
                                         @Nullable final String languageCode,
                                         @Nullable final String displayName) {
        if (subtitleStream == null) {
            return false;
        }

        final String streamLanguageCode = subtitleStream.getStreamIndex().getLanguage();
        // The label at index 0 stands in as the stream's display name for these comparisons.
        final String streamDisplayName = subtitleStream.getStreamIndex().getLabel(0);

        if (Strings.isNullOrEmpty(languageCode) && Strings.isNullOrEmpty(displayName)) {
            //Current stream and proposed stream are both language-agnostic, so streams are the same
            return true;

        } else if (!Strings.isNullOrEmpty(displayName)) {
            //Proposed stream requests a specific display name
            if (displayName.equalsIgnoreCase(FORCED_NARRATIVE)) {
                //Check for forced narrative via language + "forced" in the display name
                return !Strings.isNullOrEmpty(streamDisplayName) && streamDisplayName.contains(FORCED_NARRATIVE)
                        && !Strings.isNullOrEmpty(languageCode) && languageCode.equalsIgnoreCase(streamLanguageCode);
            }
            //Otherwise, check if the display names match (ignoring case)
            return displayName.equalsIgnoreCase(streamDisplayName);

        } else {
            //Else the proposed stream requests a specific language. Check if the current
            //stream matches the requested language
            if (!Strings.isNullOrEmpty(languageCode)) {
                // Reached only when the display name is empty and the language code is not, so
                // this is a plain case-insensitive language comparison.
                return languageCode.equalsIgnoreCase(streamLanguageCode);
            }
            return true;
        }
    }

    @Override
    public boolean isStreamingSubtitlesSupported() {
        synchronized (mMutex) {
            this.checkInitialized();
            // Subtitles count as supported only when the selections offer a default or current
            // subtitle stream.
            return mContentSessionContext.getStreamSelections().getDefaultOrCurrentSubtitleStream() != null;
        }
    }

    @Override
    public boolean isLiveStreaming() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mContentSessionContext.getSpecification().isLiveStream();
        }
    }

    @Override
    public boolean hasUpdatesForContentView() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mAccessor.hasUpdatesForContentView();
        }
    }

    @Override
    public boolean hasDownloadErrors() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mAccessor.hasDownloadErrors();
        }
    }

    /**
     * When content debug info is disabled, the result is an empty string, which is still logged.
     * When it is enabled, the sections are directory, selected streams, adaptation sets and the
     * specification's text, in that order and without separators between them.
     */
    @Override
    @Nonnull
    public String getContentDebugInfo() {
        synchronized (mMutex) {
            final StringBuilder builder = new StringBuilder();
            if (mConfig.isContentDebugInfoEnabled()) {
                appendDirectoryInformation(builder);
                appendSelectedStreamsInformation(builder);
                appendAdaptationSetsInformation(builder);
                builder.append(mContentSessionContext.getSpecification());
            }
            final String debugInfo = builder.toString();
            // Logged at warn level on every call.
            PlayerDLog.warnf("SSSP - DebugInfo: %s", debugInfo);
            return debugInfo;
        }
    }

    /**
     * @param builder the builder that will have information appended to it.
     */
    private void appendAdaptationSetsInformation(@Nonnull final StringBuilder builder) {
        // Each manifest stream is rendered as its list position and its tag, for example
        // adaptationSets{0=<tag>, 1=<tag>}.
        builder.append("adaptationSets{");
        final List<StreamIndex> streams = mContentSessionContext.getManifest().getStreams();
        final int size = streams.size();
        final List<String> streamInfo = Lists.newArrayList();
        for (int i = 0; i < size; i++) {
            streamInfo.add(String.format(Locale.US, "%s=%s", i, getFourCCTag(streams.get(i))));
        }
        Joiner.on(", ").appendTo(builder, streamInfo);
        builder.append("}");
    }

    /**
     * @param streamIndex with streamIndex
     * @return String containing FourCC tag
     */
    private String getFourCCTag(@Nullable final StreamIndex streamIndex) {
        // A null index renders as NOT_FOUND; appendSelectedStreamsInformation relies on this once
        // dispose has cleared the video index.
        if (streamIndex == null) {
            return "NOT_FOUND";
        }

        // FourCC and audio format are joined with no separator; String.format renders a null part
        // as the text null.
        return String.format(Locale.US, "%s%s", streamIndex.getFourCC(), streamIndex.getAudioFormat());
    }

    /**
     * @param builder the builder that will have information appended to it.
     */
    private void appendSelectedStreamsInformation(@Nonnull final StringBuilder builder) {
        builder
                .append("selectedStreams{")
                .append("video=").append(getFourCCTag(mVideoStreamIndex))
                .append(", audio=").append(getFourCCTag(mAudioStreamIndex))
                .append("}");
    }

    /**
     * @param builder that will have information appended to it
     */
    private void appendDirectoryInformation(@Nonnull final StringBuilder builder) {
        // The output is directory{path=NOT_FOUND} when the storage path is null or missing, and
        // otherwise directory{path=<absolute path>, files=<listing>}.
        if (mContentSessionContext == null) {
            return;
        }

        final File rootDirectory = mContentSessionContext.getStoragePath();
        builder.append("directory{path=");

        if ((rootDirectory == null) || !rootDirectory.exists()) {
            builder.append("NOT_FOUND");
        } else {
            builder.append(rootDirectory.getAbsolutePath()).append(", files=");

            if (mConfig.isDetailedContentDebugInfoEnabled()) {
                getDetailedDirectoryInformation(builder, rootDirectory);
            } else {
                getSimpleDirectoryInformation(builder, rootDirectory);
            }
        }

        builder.append("}");
    }

    /**
     * @param builder       that will have information appended to
     * @param rootDirectory that will used to retrieve file names
     */
    private void getDetailedDirectoryInformation(@Nonnull final StringBuilder builder,
                                                 @Nonnull final File rootDirectory) {
        // For each entry reached breadth-first from the root, the root included, this traverses
        // that entry's subtree again. It counts every entry in the subtree, itself included, and
        // sums the direct-child counts of every directory in it; the second figure is a count of
        // entries, not bytes. Example: root holds folder a, which holds f1 and f2, giving
        // root|4|3, a|3|2, f1|1|0, f2|1|0.
        final List<String> streamInfo = Lists.newArrayList();

        Iterable<File> fileList = Files.fileTraverser().breadthFirst(rootDirectory);
        for (final File fileOrDirectory : fileList) {
            int numberOfFiles = 0;
            int totalBytesDownloadedInDirectory = 0;

            Iterable<File> levelOneFileList = Files.fileTraverser().breadthFirst(fileOrDirectory);
            for (final File levelOneFileOrDirectory : levelOneFileList) {
                ++numberOfFiles;
                totalBytesDownloadedInDirectory += levelOneFileOrDirectory.isDirectory() ? nullSafeSizeOf(levelOneFileOrDirectory.listFiles()) : 0;
            }

            final String fileInfo = String.format(Locale.US, "%s|%s|%s", fileOrDirectory.getName(), numberOfFiles, totalBytesDownloadedInDirectory);
            streamInfo.add(fileInfo);
        }

        Joiner.on(", ").appendTo(builder, streamInfo);
    }

    /**
     * listFiles returns null for a non-directory or on an I/O error; either case counts as zero
     * here.
     */
    private int nullSafeSizeOf(final Object[] input) {
        return (input == null ? 0 : input.length);
    }

    /**
     * @param builder that will have information appended to
     * @param rootDirectory that will used to retrieve file names
     */
    private void getSimpleDirectoryInformation(@Nonnull final StringBuilder builder,
                                               @Nonnull final File rootDirectory) {
        // Lists the root's own name first, then every descendant's name in breadth-first order,
        // separated by commas.
        final List<String> streamInfo = Lists.newArrayList();

        Iterable<File> fileList = Files.fileTraverser().breadthFirst(rootDirectory);
        for (final File fileOrDirectory : fileList) {
            streamInfo.add(fileOrDirectory.getName());
        }

        Joiner.on(", ").appendTo(builder, streamInfo);
    }

    /**
     * No initialization check. After dispose the audio and video streams are null and nothing is
     * released, while an unknown sample type fails in getStreamForType.
     */
    @Override
    public void releaseFragment(@Nonnull final SampleType type, @Nonnull final SampleHolder holder) {
        synchronized (mMutex) {
            final SampleStream stream = this.getStreamForType(type);
            if (stream != null) {
                stream.releaseFragment();
            }
        }
    }

    @Override
    public SampleReadResult getNextSample(@Nonnull final SampleType type, @Nonnull final SampleHolder holderToFill)
            throws MediaException {
        synchronized (mMutex) {
            this.checkInitialized();

            final SampleStream stream = this.getStreamForType(type);
            if (stream == null) {
                // A null stream (for example, a subtitle stream the factory did not provide) is
                // reported as having no stream rather than as an error.
                return SampleReadResult.NO_STREAM_AVAILABLE;
            }

            try {
                return stream.readSampleToHolder(holderToFill);
            } catch (final CorruptDataStreamException e) {
                final SmoothStreamingURI chunkURI = e.getURI();
                // Example: a corrupt chunk starting at 10 s with a 2 s duration ends at 12 s, so
                // the accessor is asked how much downloaded content follows 12 s.
                final long currentChunkEndTime = chunkURI.getPresentationTimeInNanos() + chunkURI.getDurationInNanos();

                final long downloadedPositionFromCurrentEnd = mAccessor.getDownloadedTimeAfterPositionInNanos(currentChunkEndTime);

                //Determine if the next chunk is available in the downloaded content so that
                //it is safe to seek over the corrupted interval. Otherwise just fail playback.
                final boolean isNextChunkDownloaded = (downloadedPositionFromCurrentEnd > 0);
                // Recovery is attempted only for downloaded sessions that have data after the bad
                // chunk. Streaming sessions, or downloads with nothing after it, fail with the
                // underlying cause.
                if (!mContentSessionContext.isDownload() || !isNextChunkDownloaded) {
                    throw e.getCause();
                }

                // The start time of the corrupt chunk, reported as the position the seek moves
                // from.
                final long previousChunkTime = chunkURI.getStream().getChunkTimeInNanos(chunkURI.getChunkIndex());
                final long nextVideoTime = this.getNextSafeVideoTimeStampInNanos(e.getURI().getStream(), e.getURI().getChunkIndex());
                final String originalMessage = String.format(Locale.US,
                        "Downloaded stream corrupt due to %s; Seeking from %s ns to %s ns",
                        e,
                        previousChunkTime,
                        (nextVideoTime == INVALID_TIME) ? "End of stream" : String.valueOf(nextVideoTime));

                // if the next video timestamp is valid, seek to it, else return no more data.
                if (nextVideoTime != INVALID_TIME) {
                    // The skip target goes through the same window and video-boundary resolution
                    // as a non-exact seek. It is then thrown as StreamSeekOverException carrying
                    // the stream type and both times, so the caller carries out the seek.
                    final long resolvedTime = resolveTimeToVideoStreamBoundary(
                            resolveToTimeWindow(nextVideoTime)
                    );
                    throw new StreamSeekOverException(originalMessage, ContentException.ContentError.DISK_ERROR, e.getCause(),
                                                      chunkURI.getStreamType(), previousChunkTime, resolvedTime);
                }

                // The corrupt chunk was the last playable one, so playback treats this as the end
                // of the stream.
                return SampleReadResult.NO_MORE_DATA;
            }
        }
    }

    /**
     * Method to return the position in video where it is safe to seek to resume playback.
     *
     * @param problemUri chunk on the currently playing Stream that will need to be skipped
     *                   to find a valid seek position.
     */
    long getNextSafeVideoTimeStampInNanos(@Nonnull final StreamIndex stream, final int problemUri) {
        this.checkInitialized();

        // Return if chunk is last playable chunk
        if (stream.isLastPlayableChunk(problemUri)) {
            return INVALID_TIME;
        }

        // For a video stream the start of the next chunk is already a video timestamp
        if (stream.isVideo()) {
            return stream.getChunkTimeInNanos(problemUri + 1);
        }

        long nextChunkTiming = stream.getChunkTimeInNanos(problemUri + 1);

        //Need to resolve the next safe time relative to the video stream (which is assumed
        //to not have a corruption problem in the same chunk as the current stream).  Do so
        //by looking for the next video stream chunk that matches or advances beyond the chunk in this
        //stream.
        int nextVideoChunk = mVideoStreamIndex.getChunkIndexFromNanos(nextChunkTiming);
        long candidateTiming;
        for (candidateTiming = mVideoStreamIndex.getChunkTimeInNanos(nextVideoChunk);
             candidateTiming < nextChunkTiming;
             candidateTiming = mVideoStreamIndex.getChunkTimeInNanos(nextVideoChunk)) {

            if (stream.isLastPlayableChunk(nextVideoChunk)) {
                return INVALID_TIME;
            }

            nextVideoChunk += 1;
        }

        return candidateTiming;
    }

    /**
     * In exact mode the streams seek to the raw time, and only the recorded and returned position
     * may then be snapped to a video boundary, so the streams and the recorded position can
     * differ. In non-exact mode the time is first resolved into the live window and onto a video
     * boundary, recorded, and then all streams move to it. The return value is always the recorded
     * position.
     */
    @Override
    public TimeSpan seekTo(@Nonnull TimeSpan seekTimeSpan, final boolean isExactSeek) throws ContentException {
        synchronized (mMutex) {
            this.checkInitialized();

            long seekTimeInNanos;

            //Only snap to the video chunk index boundary if an exact seek is not requested.
            if (isExactSeek) {
                seekTimeInNanos = seekTimeSpan.getTotalNanoSeconds();

                // The chunk indexes are computed only for this log line.
                PlayerDLog.warnf("Protocol seek-over to exact seek position: %s, translates to videoChunkIndex: %s audioChunkIndex: %s",
                        seekTimeInNanos,
                        mVideoStreamIndex.getChunkIndexFromNanos(seekTimeInNanos),
                        mAudioStreamIndex.getChunkIndexFromNanos(seekTimeInNanos));

                mVideoStream.seekToNanos(seekTimeInNanos);
                mAudioStream.seekToNanos(seekTimeInNanos);
                if (mSubtitleStream != null) {
                    mSubtitleStream.seekToNanos(seekTimeInNanos);
                }

                // This snapping happens after the streams have already moved, so it changes only
                // the recorded and returned position.
                if (mConfig.shouldResolveTimeToVideoStreamBoundaryForExactSeek()) {
                     seekTimeInNanos = resolveTimeToVideoStreamBoundary(seekTimeInNanos);

                    PlayerDLog.warnf("Protocol seek-over to exact seek position and resolve to video boundary time: %s, translates to videoChunkIndex: %s audioChunkIndex: %s",
                            seekTimeInNanos,
                            mVideoStreamIndex.getChunkIndexFromNanos(seekTimeInNanos),
                            mAudioStreamIndex.getChunkIndexFromNanos(seekTimeInNanos));
                }

                setPlayPositionInNanos(seekTimeInNanos);
            } else {
                seekTimeInNanos = resolveTimeToVideoStreamBoundary(
                        resolveToTimeWindow(seekTimeSpan.getTotalNanoSeconds())
                );

                // The position is recorded before the streams move to it.
                setPlayPositionInNanos(seekTimeInNanos);

                mVideoStream.seekToNanos(seekTimeInNanos);
                mAudioStream.seekToNanos(seekTimeInNanos);
                if (mSubtitleStream != null) {
                    mSubtitleStream.seekToNanos(seekTimeInNanos);
                }
            }

            return new TimeSpan(seekTimeInNanos);
        }
    }

    @Override
    public boolean isEncryptedContent() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mContentSessionContext.getManifest().isEncrypted();
        }
    }

    @Override
    public boolean isDownload() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mContentSessionContext.isDownload();
        }
    }

    @Override
    public String getEncodedEncryptionHeader() {
        synchronized (mMutex) {
            this.checkInitialized();
            final ProtectionHeader protectionHeader = mContentSessionContext.getState().getVideoProtectionHeader();
            // Null when the session state holds no video protection header.
            return protectionHeader == null ? null : protectionHeader.getBase64EncodedData();
        }
    }

    @Override
    public byte[] getEncryptionInitializationData() throws ContentException {
        synchronized (mMutex) {
            //Retrieving the encoded encryption header has a few checks to perform, so
            //first filter out the null case.
            final String encodedHeader = getEncodedEncryptionHeader();
            if (encodedHeader == null) {
                return null;
            }

            try {
                return Base64.decode(encodedHeader);
            } catch (final IOException e) {
                // A malformed header surfaces as INVALID_BASE64_DATA, with the decode error kept
                // as its cause.
                throw new ContentException(ContentException.ContentError.INVALID_BASE64_DATA, e);
            }
        }
    }

    @Override
    public TimeSpan getContentLength() {
        synchronized (mMutex) {
            this.checkInitialized();
            return mContentSessionContext.getDuration();
        }
    }

    @Override
    public AudioConfig getAudioConfig() {
        synchronized (mMutex) {
            this.checkInitialized();

            // Uses the audio quality level that the quality configuration picks for this session
            // and the captured audio index.
            AudioQualityLevel currentQualityLevel = mQualityConfiguration.getAudioQuality(mContentSessionContext, mAudioStreamIndex);

            return new AudioConfig(
                    currentQualityLevel.getFourCC(),
                    currentQualityLevel.getSampleRate(),
                    currentQualityLevel.getNumChannels(),
                    currentQualityLevel.getBitrate()
            );
        }
    }

    @Override
    @Nonnull
    public VideoConfig getVideoConfig() {
        synchronized (mMutex) {
            this.checkInitialized();
            final Manifest manifest = mContentSessionContext.getManifest();
            final StreamIndex videoStream = manifest.getVideoStream();

            // Chunk index 0 is passed whenever per-period aspect ratio handling does not apply.
            final int forceReturnLowestAspectRatio = 0;

            // With per-period handling, the ratio comes from the chunk at the current play
            // position, so it follows the position written by start, seekTo and
            // setPlayPositionInNanos.
            final double displayAspectRatio = videoStream.getDisplayAspectRatio(
                    isFrameAccurateAspectRatioHandlingSupported(manifest) ?
                            videoStream.getChunkIndexFromNanos(mContentSessionContext.getState().getPlayPositionInNanos()) :
                            forceReturnLowestAspectRatio
            );

            VideoQualityLevel currentQualityLevel = mQualityConfiguration.getVideoQuality(mContentSessionContext);

            // A display aspect ratio within 0.01 of -1 counts as absent and is replaced by the
            // quality level's width over height, for example 1920 / 1080 ≈ 1.778. The chosen ratio
            // is shared by both resolutions and the config.
            final double overridenCurrentQualityLevelAspectRatio = (Math.abs(displayAspectRatio + 1) < 0.01)
                    ? (1.0 * currentQualityLevel.getMaxWidth() / currentQualityLevel.getMaxHeight())
                    : displayAspectRatio;

            // The constrained resolution uses the current quality level's maximum size, while the
            // intrinsic resolution below uses the stream's maximum size.
            VideoResolution constrainedResolution = new VideoResolution(
                    currentQualityLevel.getMaxWidth(),
                    currentQualityLevel.getMaxHeight(),
                    overridenCurrentQualityLevelAspectRatio);

            // Quality levels are sorted as seen from the video stream's current consumption head.
            QualityLevel[] availableVideoQualities = videoStream.getSortedQualityLevels(
                    mContentSessionContext.getState().getConsumptionHead(videoStream.getIndex())
            );

            VideoResolution intrinsicResolution = new VideoResolution(
                    videoStream.getMaxWidth(),
                    videoStream.getMaxHeight(),
                    overridenCurrentQualityLevelAspectRatio);

            SampleCodecData sampleCodecData;
            String rawSampleCodecData = currentQualityLevel.getCodecData();
            // Codec data that is absent or empty yields null; otherwise it is parsed from hex.
            sampleCodecData = Strings.isNullOrEmpty(rawSampleCodecData)
                    ? null
                    : SampleCodecData.fromHexString(rawSampleCodecData);

            // if there is no content url selector, then this is not a FMM content session
            final ContentUrlSelector contentUrlSelector = mContentSessionContext.getContentUrlSelector();
            // FMM compatibility needs both a URL selector and a current URL flagged as compatible.
            final boolean isFmmCompatible = contentUrlSelector != null
                    && contentUrlSelector.getCurrentContentUrl().isFmmCompatible();

            // The aspect ratio map is null unless per-period handling applies and the periods
            // differ in ratio.
            VideoConfig videoConfig = new VideoConfig(
                    currentQualityLevel.getFourCC(),
                    constrainedResolution,
                    intrinsicResolution,
                    sampleCodecData,
                    manifest.isHdr(),
                    isFmmCompatible,
                    manifest.isDynamic(),
                    overridenCurrentQualityLevelAspectRatio,
                    currentQualityLevel.getFrameRate(),
                    availableVideoQualities,
                    mContentSessionContext.getSpecification().isAutoPlayRequest(),
                    mContentSessionContext.getSpecification().shouldDisableTunnelMode(),
                    generateAspectRatioMap(manifest),
                    currentQualityLevel.getCodecString(),
                    mContentSessionContext.getStreamSelections().getStartAudioQualityLevel().getBitrate(),
                    mContentSessionContext.getSpecification().shouldDisableUpscaler(),
                    mContentSessionContext.getSpecification().getTitleId()
            );

            return videoConfig;
        }
    }

    /**
     * Returns true if frame accurate aspect ratio handling is enabled and the manifest is
     * static and multi-period, otherwise false.
     *
     * @param manifest is the content manifest
     * @return true if frame accurate aspect ratio handling applies to the manifest. False, otherwise.
     */
    private boolean isFrameAccurateAspectRatioHandlingSupported(@Nonnull final Manifest manifest) {
        return mIsFrameAccurateAspectRatioHandlingEnabled
                && !manifest.isDynamic()
                && manifest.isMultiPeriod();
    }

    /**
     * Checks to see if all periods on the PeriodAware video stream have the same aspect ratio.
     * If all periods have the same aspect ratio, returns null, otherwise, returns a NavigableMap
     * of stream start time to aspect ratio.
     *
     * @param manifest is the content manifest
     * @return null if all periods have the same aspect ratio, otherwise, returns a NavigableMap
     * of stream start time to aspect ratio.
     */
    @Nullable
    private NavigableMap<Long, Double> generateAspectRatioMap(@Nonnull final Manifest manifest) {
        if (!isFrameAccurateAspectRatioHandlingSupported(manifest)) {
            return null;
        }

        final StreamIndex videoStream = manifest.getVideoStream();
        final PeriodAwareStreamIndex periodAwareVideoStream;

        // A refreshable index is unwrapped to its current snapshot; only a period-aware index
        // exposes periods.
        if (videoStream instanceof PeriodAwareStreamIndex) {
            periodAwareVideoStream = (PeriodAwareStreamIndex) videoStream;
        } else if (videoStream instanceof RefreshableStreamIndex) {
            final StreamIndex liveStream = ((RefreshableStreamIndex) videoStream).getCurrent();
            periodAwareVideoStream = (liveStream instanceof PeriodAwareStreamIndex)
                    ? ((PeriodAwareStreamIndex) liveStream)
                    : null;
        } else {
            periodAwareVideoStream = null;
        }

        if (periodAwareVideoStream == null) {
            return null;
        }

        final Set<Double> aspectRatios = new HashSet<>();
        final NavigableMap<Long, Double> map = new TreeMap<>();
        for (final PeriodView.Period period : periodAwareVideoStream.getPeriodView().getPeriods()) {
            // Each period's ratio is read at its first virtual chunk index and keyed by the
            // period's start time in nanoseconds.
            final double aspectRatio = videoStream.getDisplayAspectRatio(period.getVirtualIndexRange().lowerEndpoint());
            aspectRatios.add(aspectRatio);
            map.put(period.getTimeRangeInNanos().lowerEndpoint(), aspectRatio);
        }

        // Example: periods at 0 s and 600 s with ratios 1.78 and 2.39 give {0 → 1.78, 600000000000
        // → 2.39}; if both are 1.78, the set has one entry and null is returned.
        return (aspectRatios.size() > 1) ? map : null;
    }

    /**
     * Resolves the start time the same way as a non-exact seek, records it, and starts video and
     * audio there; subtitles start separately through startStream. The image downloader is created
     * at most once while it remains non-null, and the fragment listener is registered so event
     * messages parsed from fragments reach the event bus.
     */
    @Override
    public TimeSpan start(@Nonnull final TimeSpan seekTimeSpan) throws ContentException {
        synchronized (mMutex) {
            this.checkInitialized();

            final long resolvedTime = resolveTimeToVideoStreamBoundary(
                                        resolveToTimeWindow(seekTimeSpan.getTotalNanoSeconds())
                                    );
            setPlayPositionInNanos(resolvedTime);

            mVideoStream.startAtNanos(resolvedTime);
            mAudioStream.startAtNanos(resolvedTime);

            // If content has images and image downloader is not initialised
            // then start image download.
            if (mImageStreamIndex != null && mImageDownloader == null) {
                mImageDownloader = mImageDownloaderFactory.createImageDownloader(
                        mAppContext,
                        mContentSessionContext,
                        mContentSessionContext.getSpecification(),
                        mImageStreamIndex,
                        mPlaybackEventReporter,
                        mContentManagementEventBus);
            }

            mMp4FragmentParser.addEventMessageListener(mFragmentEventMessageListener);

            return new TimeSpan(resolvedTime);
        }
    }

    /**
     * Stops audio, then video, then every subtitle stream created this session, then detaches the
     * listener and releases the parser. It leaves mIsInitialized set and does not touch the image
     * downloader; dispose handles that.
     */
    @Override
    public void stop() {
        synchronized (mMutex) {
            this.checkInitialized();
            PlayerDLog.logf("Stopping SmoothStreamingSession.");
            mAudioStream.stop();
            mVideoStream.stop();

            if (mSubtitleStreams != null) {
                for (final SampleStream subtitleStream : mSubtitleStreams) {
                    if (subtitleStream != null) {
                        subtitleStream.stop();
                    }
                }
            }

            mMp4FragmentParser.removeEventMessageListener(mFragmentEventMessageListener);
            mMp4FragmentParser.release();
        }
    }

    private void checkInitialized() {
        if (!mIsInitialized) {
            throw new IllegalStateException("AdaptiveStreamingSessionProtocol is uninitialized");
        }
    }

    /**
     * Has no initialization check. It releases the image downloader and drops session references,
     * after which methods that call checkInitialized throw IllegalStateException.
     */
    @Override
    public void dispose() {
        synchronized (mMutex) {
            if (mImageDownloader != null) {
                // The downloader is stopped before it is disposed.
                mImageDownloader.stop();
                mImageDownloader.dispose();
            }
            this.mIsInitialized = false;
            this.mStreamFactory = null;
            this.mReadyToWatch = null;

            this.mAccessor = null;
            this.mVideoStream = null;
            this.mAudioStream = null;
            if (this.mSubtitleStreams != null) {
                this.mSubtitleStreams.clear();
            }
            this.mImageStreamIndex = null;
            this.mImageDownloader = null;
            this.mVideoStreamIndex = null;
            this.mContentSessionContext = null;
        }
    }

    /**
     * Writes to the session state that getVideoConfig later reads to choose the per-period aspect
     * ratio.
     */
    @Override
    public void setPlayPositionInNanos(final long positionInNanos) {
        synchronized (mMutex) {
            this.checkInitialized();
            mContentSessionContext.getState().setPlayPositionInNanos(positionInNanos);
        }
    }

    /**
     * A negative position fails with IllegalArgumentException before the try block. An
     * IllegalArgumentException from the boundary calculation itself is turned into a
     * ContentException with VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE.
     */
    private long resolveTimeToVideoStreamBoundary(final long playPositionNanos) throws ContentException {
        Preconditions.checkArgument(playPositionNanos >= 0, "Negative seek position %s", playPositionNanos);
        try {
            long calculatedPositionNanos =
                    StreamingUtils.resolveTimeToVideoStreamBoundary(
                            playPositionNanos, mVideoStreamIndex, mAudioStreamIndex,
                            mContentSessionContext.getSpecification().isLiveStream());

            PlayerDLog.logf("Original seek position %s nanoseconds, calculated position = %s nanoseconds", playPositionNanos, calculatedPositionNanos);
            return calculatedPositionNanos;

        } catch (final IllegalArgumentException exception) {
            throw new ContentException(ContentException.ContentError.VIDEOSTREAM_BOUNDARY_NOT_IN_RANGE,
                                       "Attempting to resolve time after manifest is destroyed");
        }
    }

    /**
     * Live positions are clamped to the session state's media time window boundary; other
     * positions pass through unchanged. A negative position throws IllegalArgumentException.
     */
    private long resolveToTimeWindow(final long playPositionNanos) throws ContentException {
        Preconditions.checkArgument(playPositionNanos >= 0, "Negative position %s", playPositionNanos);
        if (mContentSessionContext.getSpecification().isLiveStream()) {
            return mContentSessionContext.getState().resolveToMediaTimeWindowBoundary(playPositionNanos, false);
        } else {
            return playPositionNanos;
        }
    }


    /**
     * Maps each sample type to the matching stream field, which may be null. Any other type fails
     * checkState with IllegalStateException.
     */
    private SampleStream getStreamForType(@Nonnull final SampleType type) {
        switch (type) {
        case VIDEO_SAMPLE:
            return mVideoStream;
        case AUDIO_SAMPLE:
            return mAudioStream;
        case SUBTITLE_SAMPLE:
            return mSubtitleStream;
        default:
            Preconditions.checkState(false, "cannot get stream type for SampleType: %s", type);
            return null;
        }
    }

    /**
     * Method to inform the model that a playback stall has occurred.
     */
    @Override
    public void onBufferingStart() {
        // The model here is the session context's QoE evaluator.
        synchronized (mMutex) {
            mContentSessionContext.getQoeEvaluator().onBufferingStart();
        }
    }

    /**
     * Method to inform the model that the playback stall has ended.
     */
    @Override
    public void onBufferingStop() {
        // Pairs with onBufferingStart to close the stall period in the QoE evaluator.
        synchronized (mMutex) {
            mContentSessionContext.getQoeEvaluator().onBufferingStop();
        }
    }

    @Override
    @Nullable
    public ImageDownloader getImageDownloader() {
        // Null until start creates a downloader for content with an image stream, and again after
        // dispose.
        synchronized (mMutex) {
            return mImageDownloader;
        }
    }

    @Override
    @Nullable
    public SampleStreamState getSampleStreamState() {
        synchronized (mMutex) {
            // Returns null once dispose has cleared the factory.
            if (mStreamFactory == null) {
                return null;
            }
            return mStreamFactory.getSampleStreamState();
        }
    }

    /**
     * A private class implementing {@link Mp4FragmentParser.EventMessageListener} interface
     * which posts event messages from audio/video fragments to the content management event bus.
     */
    private class FragmentEventMessageListener implements Mp4FragmentParser.EventMessageListener {

        @Override
        public void onEventMessage(@Nonnull final Collection<EventMessage> events) {
            // Posts each event separately in collection order. This runs on whatever thread the
            // parser calls from and does not take mMutex.
            for (final EventMessage event : events) {
                mContentManagementEventBus.postEvent(event);
            }
        }
    }
}
