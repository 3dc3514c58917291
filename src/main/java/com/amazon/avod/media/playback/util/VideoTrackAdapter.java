/*
 * Rewrites one encoded video sample from a source buffer into a destination buffer. For non-AV01
 * streams each unit's length field is replaced by a fixed prefix; AV01 samples are copied
 * unchanged. The stream type is resolved once from the codec code at construction and picks the
 * path for every later call. Both write variants run the same loop: one reports the outcome, the
 * counts and the failing unit size through a TrackAdaptionStatus, and the other fills a
 * CircularByteBuffer and returns the bytes copied, or 0 on any failure.
 */
package com.amazon.avod.media.playback.util;

import com.amazon.avod.media.ExternalFourCCMapper;
import com.amazon.avod.media.VideoStreamType;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

public class VideoTrackAdapter implements TrackAdapter {

    /**
     * Four bytes, the same length as the length field read by getInt, so an adapted sample is
     * exactly as long as its source, which is why bytesCopied can be compared with sampleSize.
     */
    private static final byte[] NAL_UNIT_PREFIX = { 0x00, 0x00, 0x00, 0x01 };

    private final VideoStreamType mVideoStreamType;

    public VideoTrackAdapter(final @Nonnull String fourCC) {
        Preconditions.checkNotNull(fourCC, "fourCC");

        // An unmapped codec makes this throw NullPointerException, so construction fails once
        // rather than every later write.
        mVideoStreamType = Preconditions.checkNotNull(
                ExternalFourCCMapper.INSTANCE.mapVideoCodecToStreamType(fourCC), "videoStreamType");
    }

    @Override
    public void writeAdaptedSample(final @Nonnull ByteBuffer source,
                                   final @Nonnull ByteBuffer destination,
                                   final long sampleSize,
                                   final @Nonnull TrackAdaptionStatus status) {
        Preconditions.checkNotNull(source, "src");
        Preconditions.checkNotNull(destination, "destination");

        // Output length equals input length, so all remaining source bytes must already fit before
        // anything is written.
        if (source.remaining() > destination.remaining()) {
            status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_DST_BUFFER_SIZE_TOO_SMALL,
                    0, sampleSize, source.remaining(), destination.remaining(), -1);
            return;
        }

        long bytesCopied = 0;

        // Later steps restore the source limit to sampleSize, an absolute index, so the sample is
        // taken to begin at position 0.
        if (source.remaining() < sampleSize) {
            status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_SRC_BUFFER_SIZE_TOO_SMALL, 0, sampleSize, source.remaining(), destination.remaining(), -1);
            return;
        }

        if (mVideoStreamType == VideoStreamType.AV01) {
            bytesCopied = source.limit();
            destination.put(source);
            ((Buffer) source).limit((int) sampleSize);

        } else {

            // Replace each length-prefixed NAL unit with an Annex B start code prefix
            while (source.remaining() > NAL_UNIT_PREFIX.length) {
                // Four bytes or fewer left over are never read, which leaves bytesCopied short of
                // sampleSize and reports a mismatch below.
                final int nalUnitSize = source.getInt();

                if (nalUnitSize <= 0) {
                    status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_NAL_SIZE_EMPTY,
                            bytesCopied, sampleSize, source.remaining(), destination.remaining(), nalUnitSize);
                    return;
                }

                final int nalPackageSize = NAL_UNIT_PREFIX.length + nalUnitSize;
                // Example: sampleSize 20 with units of 6 and 6 bytes gives 10 and then 20, which
                // passes; a third unit would exceed 20 and stop here.
                final long expectedTotalSize = bytesCopied + nalPackageSize;
                if (expectedTotalSize > sampleSize) {
                    status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_SIZE_AFTER_COPY_GREATER_THAN_DST_BUFFER_SIZE, bytesCopied, sampleSize, source.remaining(), destination.remaining(), nalUnitSize);
                    return;
                }

                if (nalUnitSize > source.remaining()) {
                    status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_NAL_SIZE_GREATER_THAN_SAMPLE_SIZE, bytesCopied,
                            sampleSize, source.remaining(), destination.remaining(), nalUnitSize);
                    return;
                }

                if (nalPackageSize > destination.remaining()) {
                    status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_NAL_SIZE_GREATER_THAN_DST_BUFFER_SIZE, bytesCopied,
                            sampleSize, source.remaining(), destination.remaining(), nalUnitSize);
                    return;
                }

                bytesCopied += nalPackageSize;
                destination.put(NAL_UNIT_PREFIX, 0, NAL_UNIT_PREFIX.length);
                ((Buffer) source).limit(source.position() + nalUnitSize);
                destination.put(source);
                ((Buffer) source).limit((int) sampleSize);
            }
        }

        // The zero branch is reached only when sampleSize is also 0, since any other count
        // differing from sampleSize takes the first branch.
        if (bytesCopied != sampleSize) {
            status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_BYTES_COPIED_NOT_EQUAL_TO_SRC_BUFFER_SIZE, bytesCopied,
                    sampleSize, source.remaining(), destination.remaining(), -1);
        } else if (bytesCopied == 0) {
            status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_SRC_BUFFER_SIZE_ZERO, bytesCopied, sampleSize,
                    source.remaining(), destination.remaining(), -1);
        } else {
            // A null error marks success, and the counts are still recorded.
            status.set(null, bytesCopied, sampleSize, source.remaining(), destination.remaining(), -1);
        }
    }

    @Override
    public long writeAdaptedSample(final @Nonnull ByteBuffer source, final @Nonnull CircularByteBuffer destination, final long sampleSize) {
        Preconditions.checkNotNull(source, "src");
        Preconditions.checkNotNull(destination, "destination");

        // Every failure returns 0, the same value an empty sample would give, so callers cannot
        // tell the cause apart.
        if ((source.remaining() > destination.capacity()) || (source.remaining() < sampleSize)) {
            return 0;
        }

        long bytesCopied = 0;
        if (mVideoStreamType == VideoStreamType.AV01) {
            bytesCopied = source.limit();
            destination.put(source, source.limit());
        } else {

            while (source.remaining() > 4) {
                final int nalUnitSize = source.getInt();
                if (nalUnitSize <= 0) {
                    return 0;
                }

                final int nalPackageSize = NAL_UNIT_PREFIX.length + nalUnitSize;
                // The count is added before the checks, unlike the status variant, which is
                // harmless because any failure returns 0.
                bytesCopied += nalPackageSize;
                if (bytesCopied > sampleSize) {
                    return 0;
                }

                if (nalUnitSize > source.remaining() || nalPackageSize > destination.remaining()) {
                    return 0;
                }

                destination.put(NAL_UNIT_PREFIX, 0, NAL_UNIT_PREFIX.length);
                // Unlike the first variant, the copy length is passed directly, so the source
                // limit is never changed here.
                destination.put(source, nalUnitSize);
            }
        }

        return bytesCopied != sampleSize ? 0 : bytesCopied;
    }

    @Nonnull
    @Override
    public SampleType getSampleType() {
        return SampleType.VIDEO_SAMPLE;
    }
}
