package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentViewPersistence;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy.CheckpointPolicyFactory;
import com.amazon.avod.content.smoothstream.streamstate.retentionpolicy.RetentionPolicyFactory;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Creates {@link StreamStateImpl} objects for stream indexes. New state objects also contain references to the
 * policy objects that govern their behavior.
 */
public class StreamStateFactory {
    /*
     * The smooth streaming content store used by this instance.
     */
    @Nonnull
    private final SmoothStreamingContentStore mContentStore;

    /*
     * The checkpoint policy factory used by this instance.
     */
    @Nonnull
    private final CheckpointPolicyFactory mCheckpointPolicyFactory;

    /*
     * The retention policy factory used by this instance.
     */
    @Nonnull
    private final RetentionPolicyFactory mRetentionPolicyFactory;

    /*
     * The app's default quality configuration. This is used by this instance to generate a size
     * estimator.
     */
    @Nonnull
    private final DefaultQualityConfiguration mQualityDefaults;

    /*
     * The playback configuration controlling the stream.
     */
    @Nonnull
    private final SmoothStreamingPlaybackConfig mConfig;

    /**
     * Construct a new {@link StreamStateFactory} instance.
     * @param defaultQualityConfig The application's default quality configuration.
     * @param editor The executor service passed to the checkpoint policy factory.
     * @param contentStore The smooth streaming content store used by the state objects.
     * @param config The configuration specifying settings in the stream state.
     * @param sessionConfig The configuration specifying settings for the content session associated
     *            with this instance.
     * @param downloadService The download service used to initialize the retention policy.
     */
    public StreamStateFactory(
            @Nonnull final DefaultQualityConfiguration defaultQualityConfig,
            @Nonnull final ExecutorService editor,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final ContentSessionConfiguration sessionConfig,
            @Nonnull final DownloadService downloadService) {
        // Only downloadService is checked for null here, failing fast with its name as the
        // message. The two policy factories are built once per factory instance and reused for
        // every stream state it creates.
        this(contentStore,
                new CheckpointPolicyFactory(contentStore, editor, config, defaultQualityConfig),
                new RetentionPolicyFactory(
                        sessionConfig, Preconditions.checkNotNull(downloadService, "downloadService")),
                defaultQualityConfig,
                config);
    }

    /**
     * Package-private constructor that takes ready-made policy factories and stores every argument
     * without null checks.
     */
    StreamStateFactory(@Nonnull final SmoothStreamingContentStore contentStore,
                       @Nonnull final CheckpointPolicyFactory checkpointPolicyFactory,
                       @Nonnull final RetentionPolicyFactory retentionPolicyFactory,
                       @Nonnull final DefaultQualityConfiguration defaultQualityConfiguration,
                       @Nonnull final SmoothStreamingPlaybackConfig config) {
        mContentStore = contentStore;
        mCheckpointPolicyFactory = checkpointPolicyFactory;
        mRetentionPolicyFactory = retentionPolicyFactory;
        mQualityDefaults = defaultQualityConfiguration;
        mConfig = config;
    }

    /**
     * Generate a new {@link StreamStateImpl} initialized with a session context and stream index.
     */
    public StreamStateImpl newStreamState(@Nonnull final ContentSessionContext context,
                                          @Nonnull final StreamIndex streamIndex,
                                          @Nonnull final ContentViewPersistence contentViewPersistence)
            throws ContentException {
        // The sample type is fixed from the stream index type at construction, before initialize
        // runs.
        final StreamStateImpl streamState = new StreamStateImpl(mContentStore, mConfig, getSampleTypeForStreamType(streamIndex.getType()));
        // Each call builds fresh retention and checkpoint policies for this state, so no policy is
        // shared between stream states. Java evaluates arguments left to right, so the retention
        // policy is created before the checkpoint policy.
        streamState.initialize(context,
                streamIndex,
                mRetentionPolicyFactory.newRetentionPolicy(context),
                mCheckpointPolicyFactory.newCheckpointPolicy(context, streamIndex, contentViewPersistence));
        return streamState;
    }

    @Nonnull
    private SampleType getSampleTypeForStreamType(@Nonnull final StreamType streamType) {
        switch (streamType) {
            case AUDIO:
                return SampleType.AUDIO_SAMPLE;
            case VIDEO:
                return SampleType.VIDEO_SAMPLE;
            case SUBTITLES:
                return SampleType.SUBTITLE_SAMPLE;
            default:
                // Any stream type other than audio, video or subtitles throws here, so
                // newStreamState fails before either policy is created.
                throw new IllegalStateException(String.format(Locale.US, "StreamStateFactory unsupported stream type %s", streamType));
        }
    }
    /**
     * Create a new {@link ContentSizeEstimator} using the properties of the given {@link StreamIndex}
     * and {@link ContentSessionContext}
     * @param context The {@link ContentSessionContext} used to identify the playable.
     * @param streamIndex The {@link StreamIndex} of interest.
     * @param state The stream state that the size estimator should pull information from
     * @return A newly allocated size estimator.
     */
    public ContentSizeEstimator newSizeEstimator(
            @Nonnull final ContentSessionContext context,
            @Nonnull final StreamIndex streamIndex,
            @Nonnull final StreamReaderState state) {
        // Fragment overhead is looked up per stream type, so subtitles get their own configured
        // value even though their bitrate is zero.
        final int fragmentOverheadInBytes = mConfig.getFragmentOverheadBytes(streamIndex.getType());
        // Subtitle streams skip the default quality lookup and pass a bitrate of zero, so no
        // quality level is ever resolved for them.
        final int bitRateInKilobitsPerSecond = streamIndex.getType() == StreamType.SUBTITLES ?
                0 :
                mQualityDefaults.getDefaultQualityLevel(context, streamIndex).getBitrate();
        // The live flag comes from the session specification, not from the stream index.
        return new ContentSizeEstimator(
                state,
                streamIndex.getStreamDurationInNanos(),
                bitRateInKilobitsPerSecond,
                streamIndex.getNumChunks(),
                fragmentOverheadInBytes,
                context.getSpecification().isLiveStream());
    }
}
