package com.amazon.avod.media.playback.util;

import com.amazon.avod.playback.sampling.SampleType;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Interface to write from a ByteBuffer into a second one while "adapting" it.
 */
public interface TrackAdapter {
    /**
     * Copy data from a source ByteBuffer to a destination ByteBuffer and record the status of
     * the write.
     *
     * @param src               Source buffer to copy the sample from.
     * @param destination       Destination buffer to copy the sample to.
     * @param trackNalLengthSize    The size of the sample, in bytes.
     * @param status            Status of the adaption operation.
     */
    void writeAdaptedSample(@Nonnull final ByteBuffer src,
                            @Nonnull final ByteBuffer destination,
                            final long trackNalLengthSize,
                            @Nonnull final TrackAdaptionStatus status);

    /**
     * Copy data from a source ByteBuffer with the given sample size to a destination CircularByteBuffer.
     * @return the number of bytes written to the buffer.
     */
    long writeAdaptedSample(@Nonnull final ByteBuffer src,
                            @Nonnull final CircularByteBuffer destination,
                            final long sampleSize);

    /**
     * Get the type of sample that this adapter operates on.
     */
    @Nonnull
    SampleType getSampleType();
}
