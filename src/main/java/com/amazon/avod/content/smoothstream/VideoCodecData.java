/*
 * Validates and describes compressed video samples for smooth streaming. The constructor maps a
 * FourCC to a video stream type, and that type decides whether validateSample walks
 * length-prefixed NAL units or, for AV1, takes the buffer limit as the sample size. Codec data is
 * built from hex strings, held either by a quality level or by a fragment's codec private data,
 * and is null when the string is null or empty.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.ExternalFourCCMapper;
import com.amazon.avod.media.VideoStreamType;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementation of CodecData for Smooth Streaming compressed video streams
 */
class VideoCodecData implements CodecData {

    /**
     * Only its length is used: each NAL unit adds four bytes plus its payload to readSize,
     * matching the four-byte length field read before it.
     */
    private static final byte[] NAL_UNIT_PREFIX = new byte[]{0x00, 0x00, 0x00, 0x01};

    @Nonnull
    private final VideoStreamType mVideoStreamType;

    public VideoCodecData(@Nonnull final String fourCC) {
        Preconditions.checkNotNull(fourCC, "fourCC");
        // If the mapper returns null, checkNotNull throws a NullPointerException with the message
        // videoStreamType, so an unmapped FourCC fails here at construction rather than during
        // sample validation.
        mVideoStreamType = Preconditions.checkNotNull(ExternalFourCCMapper.INSTANCE.mapVideoCodecToStreamType(fourCC), "videoStreamType");
    }

    @Override
    public long validateSample(@Nonnull final ByteBuffer sampleBuffer, final long sampleSize, @Nullable final URL contentUrl)
            throws ContentException {
        long readSize = 0;
        // AV1 samples are not split into NAL units; the size is the buffer limit, which must still
        // equal sampleSize in the check below.
        if (mVideoStreamType == VideoStreamType.AV01) {
            readSize = sampleBuffer.limit();
        } else {
            // Each pass reads a four-byte length in the buffer's byte order and skips that many
            // bytes. Example: sampleSize 14 and one NAL of length 10 give readSize 4 + 10 = 14 and
            // position 14, so the loop ends and the sizes match. A tail of four bytes or fewer is
            // never read, so it leaves readSize short of sampleSize.
            while (sampleBuffer.remaining() > 4) {
                final int nalUnitLength = sampleBuffer.getInt();

                if (nalUnitLength <= 0) {
                    throw new ContentException(ContentError.CANNOT_WRITE_ADAPTED_SAMPLE,
                            String.format(Locale.US, "Read bogus NAL size from sample! %s", nalUnitLength),
                            null, contentUrl);
                }

                readSize += NAL_UNIT_PREFIX.length + nalUnitLength;
                if (readSize > sampleSize) {
                    throw new ContentException(ContentError.CANNOT_WRITE_ADAPTED_SAMPLE,
                            String.format(Locale.US, "NAL copy exceeds sample size (size after copy = %d, max sample size = %d)",
                                    readSize, sampleSize),
                            null, contentUrl);
                }

                // The sample-size check alone would not stop a length that fits the expected total
                // but runs past the bytes actually in the buffer.
                if (nalUnitLength > sampleBuffer.remaining()) {
                    throw new ContentException(ContentError.CANNOT_WRITE_ADAPTED_SAMPLE,
                            String.format(Locale.US, "NAL copy exceeds buffer size (NAL length = %d, src length = %d",
                                    nalUnitLength, sampleBuffer.remaining()),
                            null, contentUrl);
                }

                ((Buffer) sampleBuffer).position(sampleBuffer.position() + nalUnitLength);
            }
        }

        // This catches trailing bytes and short samples; only on success is the buffer rewound to
        // position zero, so a thrown error leaves the position wherever the walk stopped.
        if (readSize != sampleSize) {
            throw new ContentException(ContentError.CANNOT_WRITE_ADAPTED_SAMPLE,
                    String.format(Locale.US, "Sample copy expected and actual size did not match (actual size = %d, expected size = %d)",
                            readSize, sampleSize),
                    null, contentUrl);
        }

        ((Buffer) sampleBuffer).rewind();
        return readSize;
    }

    @Nullable
    @Override
    public SampleCodecData getSampleCodecData(@Nonnull final QualityLevel qualityLevel) {
        final String codecData = qualityLevel.getCodecData();

        // Null and empty strings both yield null rather than an empty SampleCodecData.
        if (!Strings.isNullOrEmpty(codecData)) {
            return SampleCodecData.fromHexString(codecData);
        }

        return null;
    }

    @Nullable
    @Override
    public SampleCodecData getSampleCodecData(@Nonnull final SmoothStreamingURI initFragmentUri, @Nonnull final Fragment fragment) {
        final String codecPrivateData = fragment.getCodecPrivateData();

        if (!Strings.isNullOrEmpty(codecPrivateData)) {
            return SampleCodecData.fromHexString(codecPrivateData);
        }

        return null;
    }

    @Nonnull
    @Override
    public SampleType getSampleType() {
        return SampleType.VIDEO_SAMPLE;
    }
}
