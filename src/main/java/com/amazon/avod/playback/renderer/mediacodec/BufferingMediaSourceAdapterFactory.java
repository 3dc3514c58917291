/*
 * Chooses and builds the MediaSource adapter that a MediaCodec renderer reads samples from. One
 * shared instance checks the media configuration flags on each call. When both zero-copy flags are
 * on, it returns a byte-buffer reference adapter, using the concurrent variant if a third flag is
 * also set. Otherwise it returns a buffering adapter whose sizes depend on the format's MIME type.
 * Unknown MIME types are rejected only on that buffering path.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.media.MediaFormat;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.source.BufferingMediaSourceAdapter;
import com.amazon.avod.media.playback.source.ByteBuffersMediaSourceAdapter;
import com.amazon.avod.media.playback.source.ConcurrentByteBuffersMediaSourceAdapter;
import com.amazon.avod.media.playback.source.MediaSource;
import com.amazon.avod.media.playback.support.RendererBufferTracker;
import com.amazon.avod.media.playback.util.TrackAdapter;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * this class is dedicated to produce {@link MediaSource} instances for given initial media format.
 */
class BufferingMediaSourceAdapterFactory {
    /**
     * Built eagerly when the class loads, so every caller of getInstance gets this same object.
     */
    private static final BufferingMediaSourceAdapterFactory INSTANCE = new BufferingMediaSourceAdapterFactory();

    /**
     * Fetched once in the constructor, but its flags are queried again on each newMediaSource
     * call, so changes to the flags affect later sources.
     */
    private final MediaDefaultConfiguration mMediaDefaultConfiguration;

    /**
     * Sizes are converted to bytes by DataUnit and then cast to int, which the buffering adapter
     * constructor takes.
     */
    private static final int DEFAULT_BUFFER_SIZE_BYTES = (int) DataUnit.MEGABYTES.toBytes(8.0f);
    private static final int DEFAULT_MAX_SAMPLE_SIZE_BYTES = (int) DataUnit.MEGABYTES.toBytes(2.0f);

    // Larger buffers for HEVC, Dolby Vision and AV1 content
    private static final int HEVC_BUFFER_SIZE_BYTES = (int) DataUnit.MEGABYTES.toBytes(20f);
    /**
     * The max sample size bounds a single sample, while the buffer size bounds everything held at
     * once; for each codec group the sample limit is a quarter of the buffer.
     */
    private static final int HEVC_MAX_SAMPLE_SIZE_BYTES = (int) DataUnit.MEGABYTES.toBytes(5f);

    // Returns the shared factory instance
    public static @Nonnull BufferingMediaSourceAdapterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that instances can only come from the static INSTANCE.
     */
    private BufferingMediaSourceAdapterFactory() {
        this.mMediaDefaultConfiguration = MediaDefaultConfiguration.getInstance();
    }

    /**
     * Returns a new adapter on every call; the caller owns it.
     */
    @Nonnull
    MediaSource newMediaSource(@Nonnull final MediaFormat mediaFormat,
            final boolean isUsingZeroMemcpyAsync,
            final @Nonnull TrackAdapter trackAdapter,
            final @Nonnull RendererBufferTracker rendererBufferTracker,
            final @Nonnull TimeSpan segmentDuration)  {
        // The MIME value is read here and is only needed by the switch below.
        final String mediaFormatMime = mediaFormat.getString(MediaFormat.KEY_MIME);
        Preconditions.checkNotNull(mediaFormat, "mediaFormat");
        Preconditions.checkNotNull(trackAdapter, "trackAdapter");
        Preconditions.checkNotNull(rendererBufferTracker, "rendererBufferTracker");

        // Use Byte Buffer reference based media source if flag to enable is ON
        if(mMediaDefaultConfiguration.isMediaCodecZeroMemCopyMediaSourceEnabled() &&
                mMediaDefaultConfiguration.isMemStoreBasedRendererZeroMemCopyAllowed()) {

            // Use concurrent variant if enabled
            if (mMediaDefaultConfiguration.mIsConcurrentByteBufferMediaSourceEnabled()) {
                PlayerDLog.logf("Using concurrent Byte Buffer reference based media source");
               // segmentDuration is passed only to the two byte-buffer variants.
               return new ConcurrentByteBuffersMediaSourceAdapter(
                       isUsingZeroMemcpyAsync, trackAdapter, rendererBufferTracker, segmentDuration);
            }

            PlayerDLog.logf("Using Byte Buffer reference based media source");
            return new ByteBuffersMediaSourceAdapter(
                    isUsingZeroMemcpyAsync, trackAdapter, rendererBufferTracker, segmentDuration);
        }

        // Both are final and are assigned exactly once by each non-throwing case.
        final int mediaSourceBufferSizeBytes;
        final int mediaSourceMaxSampleSizeBytes;

        // A format with no MIME value makes this switch on a null String throw
        // NullPointerException.
        switch(mediaFormatMime) {
            // Example: an HEVC, Dolby Vision or AV1 track gets a 20 MB buffer with 5 MB max
            // samples.
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
            case MediaFormat.MIMETYPE_VIDEO_DOLBY_VISION:
            case MediaFormat.MIMETYPE_VIDEO_AV1:
                mediaSourceBufferSizeBytes = HEVC_BUFFER_SIZE_BYTES;
                mediaSourceMaxSampleSizeBytes = HEVC_MAX_SAMPLE_SIZE_BYTES;
                break;
            // AVC video and the listed audio formats share the 8 MB buffer and 2 MB max sample.
            case MediaFormat.MIMETYPE_VIDEO_AVC:
            case MediaFormat.MIMETYPE_AUDIO_AAC:
            case MediaFormat.MIMETYPE_AUDIO_AC3:
            case MediaFormat.MIMETYPE_AUDIO_EAC3:
            case MediaFormat.MIMETYPE_AUDIO_RAW:
                mediaSourceBufferSizeBytes = DEFAULT_BUFFER_SIZE_BYTES;
                mediaSourceMaxSampleSizeBytes = DEFAULT_MAX_SAMPLE_SIZE_BYTES;
                break;
            default:
                // Any other MIME type, such as an unlisted audio codec, fails here instead of
                // getting a default size.
                throw new UnsupportedOperationException("newMediaSource mime type unexpected: " + mediaFormatMime);
        }

        PlayerDLog.logf("Allocating buffer for decoder %s with size %s bytes, max sample size %s bytes",
                mediaFormatMime,
                mediaSourceBufferSizeBytes,
                mediaSourceMaxSampleSizeBytes);

        return new BufferingMediaSourceAdapter(mediaSourceBufferSizeBytes,
                                               mediaSourceMaxSampleSizeBytes,
                                               isUsingZeroMemcpyAsync,
                                               trackAdapter,
                                               rendererBufferTracker);
    }
}
