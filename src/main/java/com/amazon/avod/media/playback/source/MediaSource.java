package com.amazon.avod.media.playback.source;

import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.renderer.shared.SampleMetadata;
import com.amazon.avod.playback.sampling.SampleHolder;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Interface to a class which permits submitting {@link SampleHolder} packets for consumption
 * by a {@link android.media.MediaCodec}.
 * {@link SampleMetadata} reference can be provided out of the abstraction boundary.
 */
public interface MediaSource {

    /**
     * Submits a sample to the {@link MediaSource} adapter
     *
     * @param sample the input sample
     *
     * @throws PlaybackException
     */
    void submitSample(@Nonnull SampleHolder sample) throws PlaybackException;

    /**
     * Indicates whether the {@link MediaSource} has capacity for more samples
     */
    boolean hasCapacityForMoreSamples();

    /**
     * Indicates how much data the {@link MediaSource} is able to hold (in units us).  If the amount of buffered data exceeds this
     * amount, hasCapacityForMoreSamples will return false.
     */
    long getCapacityUs();

    /**
     * Indicates how many bytes of data the {@link MediaSource} is able to hold.
     */
    long getCapacityBytes();

    /**
     * Purges all local state for a clean shutdown
     */
    void dispose();

    /**
     * Retrieves the amount of buffered data in the {@link MediaSource} in units of us
     */
    long getBufferedTimeUs();

    /**
     * Retrieves the amount of buffered data in the {@link MediaSource} in units of bytes
     */
    long getBufferedBytes();

    /**
     * Clears the currently queued samples. Future calls to {@link MediaSource#readSampleData(ByteBuffer)} will fail until
     * another sample is queued with {@link MediaSource#submitSample(SampleHolder)}.
     */
    void flush();

    /**
     * True while at least one sample is queued, including a standalone codec header entry.
     */
    boolean hasNext();

    /**
     * Whether the most recently submitted sample was marked as the last in the stream. A flush
     * clears it.
     */
    boolean hasReadEndOfStream();

    /**
     * Return the sample time of the last sample submitted. Note that the last submitted sampled may or may not
     * be the next to be returned by {@link MediaSource#readSampleData(ByteBuffer)}.
     */
    long getLastSubmittedTimeInNanos();

    /**
     * The presentation time in nanoseconds used as the end-of-stream position. It is -1 in this
     * package's adapter until a sample is submitted after construction or a flush.
     */
    long getEndOfStreamPtsNanos();

    /**
     * Writes the head sample into the output buffer
     *
     * @param destBuffer the output buffer
     *
     * @return the output sample metadata
     * @throws PlaybackException
     */
    SampleMetadata readSampleData(@Nonnull ByteBuffer destBuffer) throws PlaybackException;

    /**
     * Retrieves the sample time for the head sample in units of us.
     */
    long getSampleTimeUs();

    /**
    * Bumps the head of the queue
     */
    void advance();

}
