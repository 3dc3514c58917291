/*
 * Buffers media samples between a feeder that calls submitSample and a reader that drains them
 * with hasNext, getSampleTimeUs, readSampleData and advance. Each sample's adapted bytes are
 * appended to one circular byte buffer, and a matching metadata entry with its byte size and
 * presentation time is queued in the same order, so the reader knows how many bytes belong to each
 * sample. readSampleData copies the head sample but leaves it queued, and advance is what dequeues
 * it. All mutable state is guarded by mMutex. flush empties both the buffer and the queue and
 * resets end-of-stream and codec tracking.
 */
package com.amazon.avod.media.playback.source;

import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.support.RendererBufferTracker;
import com.amazon.avod.media.playback.util.CircularByteBuffer;
import com.amazon.avod.media.playback.util.TrackAdapter;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.renderer.shared.SampleMetadata;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Provide a thread-safe communication between renderer and feeder thread, and the media source adapter.
 * It also provides an implementation of an adapted media source that will allow boxed samples adapted to
 * a target output format by using the TrackAdapter and buffered in an internal {@link CircularByteBuffer}.
 */
public class BufferingMediaSourceAdapter implements MediaSource {
    /**
     * Sentinel meaning no sample has been submitted since construction or the last flush.
     */
    private static final long INVALID_TIME = -1;

    private final Object mMutex = new Object();
    /**
     * Entries are in the same order as their bytes in mBuffer, and the reader takes exactly
     * getSize() bytes for each one, so the queue and the buffer must stay in step.
     */
    private Deque<SampleMetadata> mSampleQueue = new ArrayDeque<>();
    /**
     * Running sum of the durations of the queued samples: it grows on submit, shrinks on advance
     * and is zeroed on flush.
     */
    private long mTotalBufferedDurationNanos = 0;

    /**
     * Volatile because getLastSubmittedTimeInNanos reads it without taking mMutex when raw
     * buffered duration is off.
     */
    private volatile long mLastSubmittedTimeInNanoseconds = INVALID_TIME;
    /**
     * Stored even when a sample has no codec data, so a null value makes the next non-null codec
     * data count as a change.
     */
    private SampleCodecData mLastSubmittedCodecData = null;

    private boolean mHasReadEndOfStream = false;
    /**
     * Largest presentation time submitted so far, or -1 before the first sample.
     */
    private long mEndOfStreamPtsNanos = -1;

    //
    // Synchronized members
    // The use of mMutex is to guard concurrent access to all the synchronized objects below.
    private CircularByteBuffer mBuffer;

    /**
     * hasCapacityForMoreSamples reports room only while at least this many bytes remain free.
     */
    private final int mMaxSampleSizeBytes;
    private final TrackAdapter mTrackAdapter;
    private final RendererBufferTracker mRendererBufferTracker;

    private final boolean mSkipSendingAudioTrackHeaderAsStandaloneSample;
    private final boolean mUseRawBufferedDurationInMediaSource;

    /**
     * Package-private so the configuration can be supplied directly instead of taken from the
     * MediaDefaultConfiguration singleton.
     */
    BufferingMediaSourceAdapter(int bufferCapacityBytes, int maxSampleSizeBytes,
                                boolean skipSendingAudioTrackHeaderAsStandaloneSample,
                                @Nonnull final TrackAdapter trackAdapter,
                                @Nonnull final RendererBufferTracker rendererBufferTracker,
                                @Nonnull final MediaDefaultConfiguration config) {
        this.mBuffer = CircularByteBuffer.allocate(bufferCapacityBytes);
        this.mMaxSampleSizeBytes = maxSampleSizeBytes;
        this.mTrackAdapter = Preconditions.checkNotNull(trackAdapter, "trackAdapter");
        this.mRendererBufferTracker = Preconditions.checkNotNull(rendererBufferTracker, "rendererBufferTracker");
        this.mSkipSendingAudioTrackHeaderAsStandaloneSample = skipSendingAudioTrackHeaderAsStandaloneSample;

        Preconditions.checkNotNull(config, "config");
        this.mUseRawBufferedDurationInMediaSource = config.shouldUseRawBufferedDurationInMediaSource();
    }

    public BufferingMediaSourceAdapter(int bufferCapacityBytes, int maxSampleSizeBytes,
                                       boolean skipSendingAudioTrackHeaderAsStandaloneSample,
                                       @Nonnull final TrackAdapter trackAdapter,
                                       @Nonnull final RendererBufferTracker rendererBufferTracker) {
        this(bufferCapacityBytes,
                maxSampleSizeBytes,
                skipSendingAudioTrackHeaderAsStandaloneSample,
                trackAdapter,
                rendererBufferTracker,
                MediaDefaultConfiguration.getInstance()
        );
    }

    /**
     * Adapts the sample into the buffer and queues its metadata, with the presentation time in microseconds.
     * @param sample
     */
    @Override
    public void submitSample(@Nonnull final SampleHolder sample) throws PlaybackException {
        synchronized (mMutex) {
            // The conversion truncates, so for example 1,500,999 ns becomes 1,500 µs.
            final long sampleTimeInMicroSecond = TimeUnit.NANOSECONDS.toMicros(sample.getPresentationTime());

            SampleCodecData newCodecData = sample.getCodecData();
            int codecDataSize = 0;

            // Check whether codec data has changed and if so stuff it into stream before the sample
            if ((newCodecData != null) && (!newCodecData.equals(mLastSubmittedCodecData))) {
                // Because mLastSubmittedCodecData is null after construction or flush, the first
                // sample that carries codec data always takes this branch.
                byte[] codecPrivateData = newCodecData.getRawBytes();

                switch (sample.getType()) {
                    case VIDEO_SAMPLE:
                        // For video, the codec bytes are placed directly before the sample's bytes
                        // and counted in codecDataSize, so a single metadata entry covers both.
                        codecDataSize = codecPrivateData.length;
                        mBuffer.put(codecPrivateData, 0, codecDataSize);
                        break;
                    case AUDIO_SAMPLE:
                        // Audio track header is queued as a standalone sample unless configured to skip it.
                        if (this.mSkipSendingAudioTrackHeaderAsStandaloneSample) {
                            PlayerDLog.logf("skip sending standalone sample with audio track header");
                            break;
                        }
                        // For audio, the header becomes its own queued entry with zero duration,
                        // queued before the sample's entry so the reader gets it first;
                        // codecDataSize stays 0.
                        final SampleMetadata sampleMetadata =
                                SampleMetadata.newSampleMetaData(codecPrivateData.length,
                                        sampleTimeInMicroSecond,
                                        2,
                                        sample.getType(),
                                        sample.getBitrate(),
                                        sample.getFragmentUrl(),
                                        0L,
                                        sample.getFragmentHeapCheckerInfo(),
                                        sample.getFragmentChunkIndex(),
                                        sample.getIsLastinFragment());
                        mSampleQueue.add(sampleMetadata);
                        mBuffer.put(codecPrivateData, 0, codecPrivateData.length);
                        break;
                    default:
                        break;
                }
            }

            // The track adapter writes the converted sample straight into mBuffer after any codec
            // bytes and returns the number of bytes it wrote, which can differ from
            // sample.getSize().
            long bytesWritten = mTrackAdapter.writeAdaptedSample(
                    sample.getData(), mBuffer, sample.getSize());
            // A count of zero or less is treated as an adaptation failure.
            if (bytesWritten <= 0) {
                throw new PlaybackException(
                        PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE,
                        String.format("Failed to adapt sample, bytes copied=%d, FragmentUrl: %s", (int) bytesWritten, sample.getFragmentUrl()));
            }

            final SampleMetadata sampleMetadata;

            SampleEncryptionInfo encryptionInfo = sample.getEncryptionInfo();
            // Encryption metadata is used only when at least one encrypted region exists;
            // codecDataSize is passed so the entry records how many leading bytes are codec data.
            if (encryptionInfo != null && encryptionInfo.getEncryptedRegions().length > 0) {
                sampleMetadata =
                        SampleMetadata.newSampleMetaDataWithEncryptionInfo(
                                codecDataSize + (int) bytesWritten,
                                sampleTimeInMicroSecond,
                                0,
                                sample.getType(),
                                codecDataSize,
                                encryptionInfo,
                                sample.getBitrate(),
                                sample.getFragmentUrl(),
                                sample.getDuration(),
                                sample.getFragmentHeapCheckerInfo(),
                                sample.getFragmentChunkIndex(),
                                sample.getIsLastinFragment()
                                );
            } else {
                // Entry size counts bytesWritten, not the input size.
                sampleMetadata =
                        SampleMetadata.newSampleMetaData(codecDataSize + (int) bytesWritten,
                                sampleTimeInMicroSecond,
                                0,
                                sample.getType(),
                                sample.getBitrate(),
                                sample.getFragmentUrl(),
                                sample.getDuration(),
                                sample.getFragmentHeapCheckerInfo(),
                                sample.getFragmentChunkIndex(),
                                sample.getIsLastinFragment());
            }
            mSampleQueue.add(sampleMetadata);
            // Counts the duration of each entry queued here, but not the zero-duration audio
            // header entry.
            mTotalBufferedDurationNanos += sampleMetadata.getDurationNanos();

            mLastSubmittedTimeInNanoseconds = sample.getPresentationTime();
            mLastSubmittedCodecData = sample.getCodecData();

            // Overwritten on every submit, so it reflects only the latest sample.
            mHasReadEndOfStream = sample.getIsLastInStream();
            // Keeps the maximum, so an out-of-order earlier sample does not lower the
            // end-of-stream time.
            if (mEndOfStreamPtsNanos < sample.getPresentationTime()) {
                mEndOfStreamPtsNanos = sample.getPresentationTime();
            }

            // Each submit records the sample's type and chunk index; readSampleData removes the
            // entry when it reads the last sample of a fragment.
            mRendererBufferTracker.add(sample.getType(), sample.getFragmentChunkIndex());
        }
    }

    @Override
    public boolean hasCapacityForMoreSamples() {
        // For example, with 100 KB free and a 128 KB maximum sample size, this returns false.
        synchronized (mMutex) {
            // Since mBuffer is treated as circular buffer, it is okay to base computation of
            // remaining capacity on remaining() instead of limit() - position() on the ByteBuffer.
            return mBuffer.remaining() >= mMaxSampleSizeBytes;
        }
    }

    @Override
    public long getCapacityBytes() {
        return mBuffer.capacity();
    }

    @Override
    public void dispose() {
        synchronized (mMutex) {
            mBuffer = null;
            mSampleQueue = null;
        }
    }

    @Override
    public long getCapacityUs() {
        return 0;
    }

    @Override
    public long getBufferedTimeUs() {
        synchronized (mMutex) {
            // An empty queue reports zero, whatever the previous timestamps were.
            if (!hasNext()) {
                return 0;
            }
            if (mUseRawBufferedDurationInMediaSource) {
                // Raw mode reports the summed durations of the samples still queued.
                return TimeUnit.NANOSECONDS.toMicros(mTotalBufferedDurationNanos);
            }

            // Otherwise this is the span from the head sample to the last submitted one: a last
            // submission at 5,000,000,000 ns (5,000,000 µs) with the head at 3,000,000 µs gives
            // 2,000,000 µs, and the last sample's own duration is not included.
            return TimeUnit.NANOSECONDS.toMicros(mLastSubmittedTimeInNanoseconds) - mSampleQueue.peek().getPresentationTimeUs();
        }

    }

    @Override
    public long getBufferedBytes() {
        synchronized (mMutex) {
            return mBuffer.position();
        }
    }

    @Override
    public void flush() {
        synchronized (mMutex) {
            // Flushing clears queued samples and bytes together so that they stay aligned.
            mSampleQueue.clear();
            mTotalBufferedDurationNanos = 0;

            // discard any buffered data.
            mBuffer.clear();

            mHasReadEndOfStream = false;
            mEndOfStreamPtsNanos = -1;
            mLastSubmittedTimeInNanoseconds = INVALID_TIME;
            // Resetting to null forces the next sample's codec data to be written into the stream
            // again.
            mLastSubmittedCodecData = null;

            // Only the tracker entries for this adapter's sample type are cleared.
            mRendererBufferTracker.clear(mTrackAdapter.getSampleType());
        }
    }

    @Override
    public boolean hasNext() {
        synchronized (mMutex) {
            return !mSampleQueue.isEmpty();
        }
    }

    @Override
    public boolean hasReadEndOfStream() {
        synchronized (mMutex) {
            return mHasReadEndOfStream;
        }
    }

    @Override
    public long getEndOfStreamPtsNanos() {
        synchronized (mMutex) {
            return mEndOfStreamPtsNanos;
        }
    }

    @Override
    public SampleMetadata readSampleData(@Nonnull final ByteBuffer buffer) {
        synchronized (mMutex) {
            // element() peeks without removing and throws NoSuchElementException on an empty
            // queue, so callers check hasNext first and call advance afterwards.
            final SampleMetadata sampleMetadata = mSampleQueue.element();
            ((Buffer) buffer).clear();
            // Copies exactly the entry's byte count, leaving mBuffer positioned at the next
            // sample's bytes.
            mBuffer.get(buffer, sampleMetadata.getSize());
            // The tracker entry for a fragment is removed only when its last sample is read.
            if (sampleMetadata.isLastInFragment()) {
                mRendererBufferTracker.remove(
                    sampleMetadata.getSampleType(), sampleMetadata.getFragmentChunkIndex());
            }

            return sampleMetadata;
        }
    }

    @Override
    public long getSampleTimeUs() {
        synchronized (mMutex) {
            return mSampleQueue.element().getPresentationTimeUs();
        }
    }

    @Override
    public void advance() {
        synchronized (mMutex) {
            // remove() throws on an empty queue; the dequeued sample's duration comes off the
            // running total.
            final SampleMetadata sample = mSampleQueue.remove();
            mTotalBufferedDurationNanos -= sample.getDurationNanos();
        }
    }

    @Override
    public long getLastSubmittedTimeInNanos() {
        // Without raw mode this is a lock-free read of the volatile field and returns INVALID_TIME
        // before any submit.
        if (!mUseRawBufferedDurationInMediaSource) {
            return mLastSubmittedTimeInNanoseconds;
        }

        synchronized (mMutex) {
            if (!hasNext()) {
                return 0;
            }

            // In raw mode the last queued entry's time has only microsecond precision, so for
            // example 1,500,999 ns comes back as 1,500,000 ns; an empty queue gives 0.
            return TimeUnit.MICROSECONDS.toNanos(mSampleQueue.getLast().getPresentationTimeUs());
        }
    }
}
