package com.amazon.avod.media.playback.util;

import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Pass-through implementation of TrackAdapter for subtitle samples; the subtitle renderers do the parsing.
 */
public class SubtitleTrackAdapter implements TrackAdapter {

    /**
     * Copies unchanged, under the same rules as the audio adapter. A failed write reports
     * bytesWritten as -1 here rather than 0.
     */
    @Override
    public void writeAdaptedSample(@Nonnull final ByteBuffer src,
                                   @Nonnull final ByteBuffer destination,
                                   final long trackNalLengthSize,
                                   @Nonnull final TrackAdaptionStatus status) {
        Preconditions.checkNotNull(src, "src");
        Preconditions.checkNotNull(destination, "destination");

        // Stuff what we can from the incoming buffer into the destination buffer.
        final int stuffingSize = (int) Math.min(src.remaining(), trackNalLengthSize);
        // Checked against the destination's remaining space. On failure src and
        // destination are left untouched and the error is reported through status.
        if (stuffingSize > destination.remaining()) {
            status.set(PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE_DST_BUFFER_SIZE_TOO_SMALL, -1, -1, src.remaining(), destination.remaining(), -1);
        } else {
            ((Buffer) src).limit(src.position() + stuffingSize);
            destination.put(src);
            status.set(null, stuffingSize, -1, src.remaining(), destination.remaining(), -1);
        }
    }

    @Override
    public long writeAdaptedSample(@Nonnull final ByteBuffer src,
                                   @Nonnull final CircularByteBuffer destination,
                                   final long trackNalLengthSize) {
        return 0;
    }

    @Nonnull
    @Override
    public SampleType getSampleType() {
        return SampleType.SUBTITLE_SAMPLE;
    }
}
