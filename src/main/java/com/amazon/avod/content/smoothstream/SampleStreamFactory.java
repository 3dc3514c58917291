/*
 * Builds a SampleStream for each audio, video or subtitle track that a content session has
 * selected, and wires each one to collaborators that the factory holds. One factory owns a single
 * SampleStreamState and passes it to every stream it creates, so an A/V sync offset changed
 * through that state is seen by all of them. Each media type has its own direct-buffer pool, and
 * all streams of that type from this factory share it. The track comes from the session's
 * StreamSelections, and the multi-period flag is read from the session manifest each time a stream
 * is created. A subtitle stream is created only when a subtitle track can be selected; otherwise
 * the result is null.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.resources.SurgingDirectBufferPool;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory to create {@link SampleStream}s for different contents.
 */
public class SampleStreamFactory {
    /**
     * Initial buffer pool capacities.
     */
    private static final int BUFFER_POOL_INITIAL_CAPACITY = 2;

    /**
     * Initial size for the buffers.
     */
    private static final int INITIAL_BUFFER_SIZE_AUDIO_BYTES = (int) DataUnit.KILOBYTES.toBytes(128.0F);
    /**
     * Video buffers start at twice the audio size, and subtitle buffers at half of it. Each float
     * result is cast to int.
     */
    private static final int INITIAL_BUFFER_SIZE_VIDEO_BYTES = (int) DataUnit.KILOBYTES.toBytes(256.0F);
    private static final int INITIAL_BUFFER_SIZE_SUBTITLE_BYTES = (int) DataUnit.KILOBYTES.toBytes(64.0F);

    /**
     * These collaborators are handed unchanged to every SampleStream this factory creates.
     */
    @Nonnull private final Mp4FragmentParser mMp4FragmentParser;
    @Nonnull private final ContentManagementEventBus mContentTransport;
    @Nonnull private final DrmScheme mDrmScheme;
    @Nonnull private final SampleStreamState mSampleStreamState;

    /**
     * Each pool is owned by the factory and shared by all streams of its media type, so streams of
     * that type draw parsing buffers from one pool.
     */
    @Nonnull private final SurgingResourcePool<DirectBuffer> mAudioFragmentParsingBufferPool;
    @Nonnull private final SurgingResourcePool<DirectBuffer> mVideoFragmentParsingBufferPool;
    @Nonnull private final SurgingResourcePool<DirectBuffer> mSubtitleFragmentParsingBufferPool;

    /**
     * Only drmScheme is checked, so a null value fails at once with a NullPointerException; the
     * parser and event bus are stored as given.
     */
    public SampleStreamFactory(@Nonnull final Mp4FragmentParser mp4FragmentParser, @Nonnull final ContentManagementEventBus contentTransport, @Nonnull final DrmScheme drmScheme) {
        mMp4FragmentParser = mp4FragmentParser;
        mContentTransport = contentTransport;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");

        // One state per factory, so every stream created here reads and adjusts the same A/V sync
        // offset.
        mSampleStreamState = new SampleStreamState();

        // Every pool starts with the same initial capacity and differs only in its per-type
        // starting buffer size.
        mAudioFragmentParsingBufferPool = new SurgingDirectBufferPool(BUFFER_POOL_INITIAL_CAPACITY, INITIAL_BUFFER_SIZE_AUDIO_BYTES);
        mVideoFragmentParsingBufferPool = new SurgingDirectBufferPool(BUFFER_POOL_INITIAL_CAPACITY, INITIAL_BUFFER_SIZE_VIDEO_BYTES);
        mSubtitleFragmentParsingBufferPool = new SurgingDirectBufferPool(BUFFER_POOL_INITIAL_CAPACITY, INITIAL_BUFFER_SIZE_SUBTITLE_BYTES);
    }

    /**
     * @param contentSessionContext the {@link ContentSessionContext} that owns this stream.
     * @return {@link SampleStream} for the audio played in this session.
     */
    @Nonnull
    public SampleStream newAudioStream(@Nonnull final ContentSessionContext contentSessionContext,
            @Nonnull final ContentAccessor contentAccessor) {
        // Uses the primary audio stream of the selections, not any other audio pair they hold.
        final StreamIndex audioStream = contentSessionContext.getStreamSelections().getAudioStream();
        return new SampleStream(contentSessionContext,
                                audioStream,
                                mMp4FragmentParser,
                                contentAccessor,
                                new AudioCodecData(),
                                mContentTransport,
                                mAudioFragmentParsingBufferPool,
                                mDrmScheme,
                                mSampleStreamState,
                                contentSessionContext.getManifest().isMultiPeriod());
    }

    /**
     * @param contentSessionContext the {@link ContentSessionContext} that owns this stream.
     * @return {@link SampleStream} for the video played in this session.
     */
    @Nonnull
    public SampleStream newVideoStream(@Nonnull final ContentSessionContext contentSessionContext,
            @Nonnull final ContentAccessor contentAccessor) {
        final StreamIndex videoStream = contentSessionContext.getStreamSelections().getVideoStream();
        // Video codec data is built from the selected stream's FourCC, so it follows the stream's
        // codec.
        return new SampleStream(contentSessionContext,
                                videoStream,
                                mMp4FragmentParser,
                                contentAccessor,
                                new VideoCodecData(videoStream.getFourCC()),
                                mContentTransport,
                                mVideoFragmentParsingBufferPool,
                                mDrmScheme,
                                mSampleStreamState,
                                contentSessionContext.getManifest().isMultiPeriod());
    }

    /** @return {@link SampleStream} for the subtitle played in this session or <code>null</code>. */
    @Nullable
    public SampleStream newSubtitleStream(@Nonnull final ContentSessionContext contentSessionContext,
            @Nonnull final ContentAccessor contentAccessor,
            @Nullable final String defaultSubtitleLanguage,
            @Nullable final String forcedNarrativeLabel) {
        // This call may pick a subtitle stream by language or label and keep it as the current
        // one; with both arguments null or empty it returns the stream already selected, if there
        // is one.
        final StreamIndex subtitleStream = contentSessionContext.getStreamSelections()
                .getSubtitleStream(defaultSubtitleLanguage, forcedNarrativeLabel);

        // When nothing matches, no stream or codec data is created and the caller receives null.
        if (subtitleStream == null) {
            return null;
        }

        return new SampleStream(contentSessionContext,
                                subtitleStream,
                                mMp4FragmentParser,
                                contentAccessor,
                                new SubtitleCodecData(),
                                mContentTransport,
                                mSubtitleFragmentParsingBufferPool,
                                mDrmScheme,
                                mSampleStreamState,
                                contentSessionContext.getManifest().isMultiPeriod());
    }

    
    /**
     * @return the {@link SampleStreamState} created by this factory and shared by all {@link SampleStream}s it creates.
     */
    @Nonnull
    SampleStreamState getSampleStreamState() {
        // Package-private, so code in this package can reach the shared state without going
        // through a stream.
        return mSampleStreamState;
    }
    
    
}
