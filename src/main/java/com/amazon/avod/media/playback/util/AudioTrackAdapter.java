package com.amazon.avod.media.playback.util;

import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Writes audio samples through without changing them.
 */
public class AudioTrackAdapter implements TrackAdapter {

    /**
     * Copies at most trackNalLengthSize bytes from src into destination unchanged. The outcome
     * goes into status instead of being thrown.
     */
    @Override
    public void writeAdaptedSample(@Nonnull final ByteBuffer src,
                                   @Nonnull final ByteBuffer destination,
                                   final long trackNalLengthSize,
                                   @Nonnull final TrackAdaptionStatus status) {
        Preconditions.checkNotNull(src, "src");
        Preconditions.checkNotNull(destination, "destination");

        // Stuff what we can from the incoming buffer into the destination buffer.
        // The long size is clamped by src.remaining() before the int cast. For example, 500 bytes
        // remaining with a size of 320 copies 320.
        final int stuffingSize = (int) Math.min(src.remaining(), trackNalLengthSize);
        // Compared with destination.remaining(). On failure nothing is copied and bytesWritten is
        // reported as 0.
        if (stuffingSize > destination.remaining()) {
            status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_DST_BUFFER_SIZE_TOO_SMALL, 0, -1, src.remaining(), destination.remaining(), -1);
        } else {
            ((Buffer) src).limit(src.position() + stuffingSize);
            destination.put(src);
            // Fields this adapter does not track are reported as -1.
            status.set(null, stuffingSize, -1, src.remaining(), destination.remaining(), -1);
        }
    }

    @Override
    public long writeAdaptedSample(@Nonnull final ByteBuffer src,
                                   @Nonnull final CircularByteBuffer destination,
                                   final long trackNalLengthSize) {
        Preconditions.checkNotNull(src, "src");
        Preconditions.checkNotNull(destination, "destination");

        // Stuff what we can from the incoming buffer into the destination buffer.
        final int bufferCapacity = destination.capacity();
        // Passing the capacity check does not guarantee room, because put throws
        // BufferOverflowException when fewer than stuffingSize bytes are free.
        final int stuffingSize = (int) Math.min(src.remaining(), trackNalLengthSize);
        if (stuffingSize > bufferCapacity) {
            return 0;
        }

        destination.put(src, stuffingSize);
        return stuffingSize;
    }

    @Nonnull
    @Override
    public SampleType getSampleType() {
        return SampleType.AUDIO_SAMPLE;
    }
}
