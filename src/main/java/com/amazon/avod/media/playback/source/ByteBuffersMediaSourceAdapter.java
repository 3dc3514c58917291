/*
 * Queues one track's media samples in memory and hands them to a reader one at a time, adapting
 * each on the way out. submitSample turns a SampleHolder into SampleMetadata, copying the payload
 * when it needs backing. New codec data is either prefixed inline (video) or queued as its own
 * codec-config sample (audio, unless skipped). It also updates running totals for duration, bytes,
 * last presentation time and end of stream. The reader checks hasNext, reads the head with
 * getSampleTimeUs and readSampleData, then calls advance to remove it. All queue state is guarded
 * by mMutex, and flush resets every total back to its initial value.
 */
package com.amazon.avod.media.playback.source;

import android.media.MediaCodec;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.support.RendererBufferTracker;
import com.amazon.avod.media.playback.util.TrackAdapter;
import com.amazon.avod.media.playback.util.TrackAdaptionStatus;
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
 * A {@link MediaSource} that keeps submitted samples in an in-memory queue and hands them out,
 * adapted by a {@link TrackAdapter}, on read.
 */
public class ByteBuffersMediaSourceAdapter implements MediaSource {
    /**
     * Sentinel held by mLastSubmittedTimeInNanoseconds before the first submit and after each
     * flush.
     */
    private static final long INVALID_TIME = -1;
    /**
     * Subtracted from the look-ahead size when computing the throttle, so a 10 second look-ahead
     * gives a 9 second candidate.
     */
    private static final TimeSpan CONTENT_LOOK_AHEAD_MARGIN = TimeSpan.fromSeconds(1);

    // Buffered duration, in microseconds, above which no more samples are accepted.
    private final long mBufferedTimeThrottleMicros;

    /**
     * Lock guarding the sample queue and the running totals that describe it.
     */
    private final Object mMutex = new Object();

    /** Whether the buffered time is the summed sample durations rather than the pts span. */
    private final boolean mUseRawBufferedDurationInMediaSource;

    /** The track adapter that converts "raw" samples into the appropriate format for playback. */
    private final TrackAdapter mTrackAdapter;
    /** Tracks which fragment chunks are buffered per sample type. */
    private final RendererBufferTracker mRendererBufferTracker;
    /** Reused status of the last sample adaption. */
    private final TrackAdaptionStatus mTrackAdaptionStatus = new TrackAdaptionStatus();

    /**
     * Queue of {@link SampleMetadata}.
     */
    private Deque<SampleMetadata> mSampleQueue = new ArrayDeque<SampleMetadata>();
    /**
     * Sum of getDurationNanos over queued samples. It is added in submitSample and subtracted in
     * advance, and is read by getBufferedTimeUs only in raw-duration mode.
     */
    private long mTotalBufferedDurationNanos = 0;
    /** The number of bytes currently buffered in the sample queue. */
    private long mBufferedBytes = 0;
    /** The last time, in nanoseconds, that we submitted to the {@link #mSampleQueue}. */
    private volatile long mLastSubmittedTimeInNanoseconds = INVALID_TIME;
    /**
     * The last {@link SampleCodecData} that was submitted in the {@link #mSampleQueue}.  This
     * allows us to properly handle submitting new codec data within {@link #submitSample}.
     */
    private SampleCodecData mLastSubmittedCodecData = null;
    /**
     * Whether the last submitted sample was the last in the stream.
     */
    private boolean mHasReadEndOfStream = false;
    /**
     * The highest presentation time, in nanoseconds, submitted so far.
     */
    private long mEndOfStreamPtsNanos = -1;

    /**
     * If true, the source sample container will skip buffering audio track header as standalone
     * sample.
     */
    private final boolean mSkipSendingAudioTrackHeaderAsStandaloneSample;

    /**
     * @param trackAdapter The track adapter that converts "raw" samples into the
     *        appropriate format for playback.
     * @param rendererBufferTracker Tracks which fragment chunks are buffered per sample type.
     * @param contentBufferLookAheadSize The target size in time that we wish to buffer.
     */
    public ByteBuffersMediaSourceAdapter(
            final boolean skipSendingAudioTrackHeaderAsStandaloneSample,
            final @Nonnull TrackAdapter trackAdapter,
            final @Nonnull RendererBufferTracker rendererBufferTracker,
            final @Nonnull TimeSpan contentBufferLookAheadSize) {
        // Delegates using the shared default configuration instance.
        this(skipSendingAudioTrackHeaderAsStandaloneSample,
                trackAdapter,
                rendererBufferTracker,
                contentBufferLookAheadSize,
                MediaDefaultConfiguration.getInstance());
    }

    /**
     * Package-private overload that takes the configuration explicitly instead of the shared
     * default.
     */
    ByteBuffersMediaSourceAdapter(
            final boolean skipSendingAudioTrackHeaderAsStandaloneSample,
            final @Nonnull TrackAdapter trackAdapter,
            final @Nonnull RendererBufferTracker rendererBufferTracker,
            @Nonnull final TimeSpan contentBufferLookAheadSize,
            final @Nonnull MediaDefaultConfiguration mediaDefaultConfig) {
        mSkipSendingAudioTrackHeaderAsStandaloneSample = skipSendingAudioTrackHeaderAsStandaloneSample;
        mTrackAdapter = Preconditions.checkNotNull(trackAdapter, "trackAdapter");
        mRendererBufferTracker = Preconditions.checkNotNull(rendererBufferTracker, "rendererBufferTracker");
        Preconditions.checkNotNull(contentBufferLookAheadSize, "contentBufferLookAheadSize");
        Preconditions.checkNotNull(mediaDefaultConfig, "config");
        // If the look-ahead is 10 s and the configured throttle is 5 s, the candidate is 9,000,000
        // us and the throttle becomes 5,000,000 us. With a look-ahead of 1 s or less the candidate
        // is not positive, so the configured throttle is used unchanged.
        final long maxBufferedTimeUs = contentBufferLookAheadSize.getTotalMicroseconds() - CONTENT_LOOK_AHEAD_MARGIN
                .getTotalMicroseconds();
        // Clamp to maxBufferedTimeUs when it is positive
        mBufferedTimeThrottleMicros = maxBufferedTimeUs > 0
                ? Math.min(maxBufferedTimeUs, mediaDefaultConfig.getBufferedTimeThrottle().getTotalMicroseconds())
                : mediaDefaultConfig.getBufferedTimeThrottle().getTotalMicroseconds();
        // Read once, so the buffered-time measure stays fixed for the life of this instance.
        mUseRawBufferedDurationInMediaSource = mediaDefaultConfig.shouldUseRawBufferedDurationInMediaSource();
    }

    @Override
    public long getCapacityBytes() {
        // No byte capacity is reported; capacity is expressed only in time through getCapacityUs.
        return 0;
    }

    @Override
    public long getCapacityUs() {
        // The time capacity is the throttle computed in the constructor.
        return mBufferedTimeThrottleMicros;
    }

    @Override
    public boolean hasCapacityForMoreSamples() {
        synchronized (mMutex) {
            // The comparison is inclusive, so a source exactly at the throttle still reports room.
            // An empty source reports 0 buffered time and so always has room.
            return (getBufferedTimeUs() <= mBufferedTimeThrottleMicros);
        }
    }

    @Override
    public long getLastSubmittedTimeInNanos() {
        // Outside raw mode this returns the volatile field without locking: INVALID_TIME (-1)
        // before any submit, otherwise the raw nanosecond pts of the last submitted sample.
        if (!mUseRawBufferedDurationInMediaSource) {
            return mLastSubmittedTimeInNanoseconds;
        }
        synchronized (mMutex) {
            // In raw mode an empty queue gives 0. Otherwise the result is the tail's pts, which
            // matches the last submitted sample's pts truncated to whole microseconds.
            if (!hasNext()) {
                 return 0;
            }
            return TimeUnit.MICROSECONDS.toNanos(mSampleQueue.getLast().getPresentationTimeUs());
        }
    }

    @Override
    public void dispose() {
        synchronized (mMutex) {
            // After this, hasNext sees a null queue and reports false, so getBufferedTimeUs
            // returns 0.
            mSampleQueue = null;
        }
    }

    @Override
    public long getBufferedTimeUs() {
        synchronized (mMutex) {
            if (!hasNext()) {
                return 0;
            }

            // Raw mode sums the queued durations, so the result includes the last sample's own
            // length.
            if (mUseRawBufferedDurationInMediaSource) {
                return TimeUnit.NANOSECONDS.toMicros(mTotalBufferedDurationNanos);
            }
            // Otherwise this is the span from the head's pts to the last submitted pts, e.g.
            // 5,000,000,000 ns last and 2,000,000 us head give 3,000,000 us.
            return TimeUnit.NANOSECONDS.toMicros(mLastSubmittedTimeInNanoseconds)
                    - mSampleQueue.peek().getPresentationTimeUs();
        }
    }

    @Override
    public long getBufferedBytes() {
        return mBufferedBytes;
    }

    @Override
    public void flush() {
        synchronized (mMutex) {
            // Clears the queue and resets every counter and the codec-data memory, so the next
            // codec data submitted is treated as new. It also empties the tracker entries for this
            // adapter's sample type.
            mSampleQueue.clear();
            mTotalBufferedDurationNanos = 0;
            mBufferedBytes = 0;
            mHasReadEndOfStream = false;
            mEndOfStreamPtsNanos = -1;
            mLastSubmittedTimeInNanoseconds = INVALID_TIME;
            mLastSubmittedCodecData = null;
            mRendererBufferTracker.clear(mTrackAdapter.getSampleType());
        }
    }

    @Override
    public boolean hasNext() {
        synchronized (mMutex) {
            // The null check covers the disposed state, as well as an empty queue.
            return mSampleQueue != null && !mSampleQueue.isEmpty();
        }
    }

    @Override
    public boolean hasReadEndOfStream() {
        synchronized (mMutex) {
            // Each submit overwrites this flag, so it reflects only the most recently submitted
            // sample.
            return mHasReadEndOfStream;
        }
    }

    @Override
    public long getEndOfStreamPtsNanos() {
        synchronized (mMutex) {
            // Highest pts submitted since construction or the last flush, or -1 if none.
            return mEndOfStreamPtsNanos;
        }
    }

    @Override
    public SampleMetadata readSampleData(@Nonnull final ByteBuffer byteBuffer)
            throws PlaybackException {
        synchronized (mMutex) {
            // Peeks the head without removing it; element throws on an empty queue, so callers
            // check hasNext first and call advance afterwards.
            final SampleMetadata sampleMetaData = mSampleQueue.element();
            final ByteBuffer outputBuffer = byteBuffer;
            ((Buffer) outputBuffer).clear();

            // Verifies the sample's fragment is still present before its bytes are read.
            if (null != sampleMetaData.getFragmentHeapCheckerInfo()) {
                sampleMetaData.getFragmentHeapCheckerInfo().verifyFragmentIsPresentInHeap();
            }

            // Codec bytes go first, followed by the adapted payload, matching the size set in
            // submitSample as codec size plus sample size.
            final byte[] codecData = sampleMetaData.getCodecData();
            if (codecData != null) {
                outputBuffer.put(codecData);
            }

            final long timeUs = sampleMetaData.getPresentationTimeUs();
            final ByteBuffer dataSample = sampleMetaData.getSampleData();

            if (dataSample != null) {
                ((Buffer) dataSample).rewind();
                // The adapter reports failure through the reused status object rather than by
                // throwing, so the error is checked right after the call.
                mTrackAdapter.writeAdaptedSample(
                        dataSample, outputBuffer, dataSample.limit(), mTrackAdaptionStatus);
                if (mTrackAdaptionStatus.getError() != null) {
                    throw new PlaybackException(
                            mTrackAdaptionStatus.getError(),
                            String.format(
                                    "Failed to adapt sample @ %d, Error %s, Diagnostics: %d %d %d %d %d,"
                                            + " FragmentUrl: %s",
                                    timeUs,
                                    mTrackAdaptionStatus.getError().name(),
                                    mTrackAdaptionStatus.getFragmentBufferSize(),
                                    mTrackAdaptionStatus.getSrcBufferRemaining(),
                                    mTrackAdaptionStatus.getDstBufferRemaining(),
                                    mTrackAdaptionStatus.getBytesWritten(),
                                    mTrackAdaptionStatus.getNALSampleSize(),
                                    sampleMetaData.getFragmentUrl()));
                }
            }
            // The bytes written must equal the recorded size. For example, a video sample with 30
            // codec bytes and 1,000 payload bytes must leave position at 1,030.
            if (outputBuffer.position() != sampleMetaData.getSize()) {
                throw new PlaybackException(
                        PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE,
                        String.format(
                                "Failed to adapt sample completely, FragmentUrl: %s",
                                sampleMetaData.getFragmentUrl()));
            }

            // Drops the payload reference once it is written out; the metadata itself is still
            // returned. When a fragment's last sample is read, that chunk is removed from the
            // tracker.
            sampleMetaData.clearSampledata();
            if (sampleMetaData.isLastInFragment()) {
                mRendererBufferTracker.remove(
                        sampleMetaData.getSampleType(), sampleMetaData.getFragmentChunkIndex());
            }
            return sampleMetaData;
        }
    }

    @Override
    public long getSampleTimeUs() {
        synchronized (mMutex) {
            // Returns the head's pts without removing it; this throws on an empty queue.
            return mSampleQueue.element().getPresentationTimeUs();
        }
    }

    @Override
    public void advance() {
        synchronized (mMutex) {
            // Removes the head and subtracts its duration and size from the running totals.
            final SampleMetadata sample = mSampleQueue.remove();
            mTotalBufferedDurationNanos -= sample.getDurationNanos();
            mBufferedBytes -= sample.getSize();
        }
    }

    @Override
    public void submitSample(@Nonnull final SampleHolder sample) throws PlaybackException {
        synchronized (mMutex) {
            // The conversion truncates, e.g. 33,366,666 ns becomes 33,366 us.
            final long timeUs = TimeUnit.NANOSECONDS.toMicros(sample.getPresentationTime());
            SampleCodecData codecData = sample.getCodecData();
            final ByteBuffer sampleData = getSampleByteBuffer(sample);
            int codecDataSize = 0;
            // Codec data is handled only when it is non-null and not equal to the last submitted
            // value, so repeats of the same codec data are not sent again.
            if (null != codecData && !codecData.equals(mLastSubmittedCodecData)) {
                final byte[] rawSampleByteBuffer = codecData.getRawBytes();
                switch (sample.getType()) {
                    case VIDEO_SAMPLE:
                        // For video, the codec bytes are prefixed to this sample and their length
                        // is counted in its size.
                        codecDataSize = rawSampleByteBuffer.length;
                        break;
                    case AUDIO_SAMPLE:
                        // For audio, codecDataSize stays 0, so the payload sample carries no codec
                        // bytes. The codec data is either dropped or queued as a separate
                        // BUFFER_FLAG_CODEC_CONFIG sample at the same pts.
                        if (mSkipSendingAudioTrackHeaderAsStandaloneSample) {
                            PlayerDLog.logf("skip sending standalone sample with audio track header");
                        } else {
                            /* add audio track codec data as standalone sample */
                            final SampleMetadata codecDataSample = SampleMetadata.newSampleMetaData(
                                    rawSampleByteBuffer.length,
                                    timeUs,
                                    MediaCodec.BUFFER_FLAG_CODEC_CONFIG,
                                    sample.getType(),
                                    sample.getBitrate(),
                                    rawSampleByteBuffer,
                                    null,
                                    sample.getFragmentUrl(),
                                    0L,
                                    sample.getFragmentHeapCheckerInfo(),
                                    sample.getFragmentChunkIndex(),
                                    sample.getIsLastinFragment());
                            // The codec-config sample is queued ahead of its payload sample and is
                            // not added to the duration or byte totals here.
                            mSampleQueue.add(codecDataSample);
                        }
                    // Other sample types attach no codec data.
                    default:
                        break;
                }
            }

            final SampleMetadata sampleMetadata;
            final SampleEncryptionInfo encryptionInfo = sample.getEncryptionInfo();
            // Encryption metadata is used only when at least one encrypted region exists;
            // codecDataSize is also passed to it separately.
            if (encryptionInfo != null && encryptionInfo.getEncryptedRegions().length > 0) {
                sampleMetadata = SampleMetadata.newSampleMetaDataWithEncryptionInfo(
                        sample.getSize() + codecDataSize, timeUs,
                        0,
                        sample.getType(),
                        codecDataSize,
                        encryptionInfo,
                        sample.getBitrate(),
                        codecDataSize != 0 ? codecData.getRawBytes() : null,
                        sampleData,
                        sample.getFragmentUrl(),
                        sample.getDuration(),
                        sample.getFragmentHeapCheckerInfo(),
                        sample.getFragmentChunkIndex(),
                        sample.getIsLastinFragment());
            } else {
                sampleMetadata = SampleMetadata.newSampleMetaData(
                        codecDataSize + sample.getSize(), timeUs,
                        0,
                        sample.getType(),
                        sample.getBitrate(),
                        codecDataSize != 0 ? codecData.getRawBytes() : null,
                        sampleData,
                        sample.getFragmentUrl(),
                        sample.getDuration(),
                        sample.getFragmentHeapCheckerInfo(),
                        sample.getFragmentChunkIndex(),
                        sample.getIsLastinFragment());
            }
            // Added after any standalone codec sample so the config reaches the reader first.
            mSampleQueue.add(sampleMetadata);

            mTotalBufferedDurationNanos += sampleMetadata.getDurationNanos();
            mBufferedBytes += sampleMetadata.getSize();
            mLastSubmittedTimeInNanoseconds = sample.getPresentationTime();
            // Stores the sample's codec data even when it is null, so codec data that follows a
            // sample without any is treated as new and sent again.
            mLastSubmittedCodecData = sample.getCodecData();
            mHasReadEndOfStream = sample.getIsLastInStream();
            // Keeps the maximum pts rather than the latest one, so out-of-order submissions never
            // lower it.
            if (mEndOfStreamPtsNanos < sample.getPresentationTime()) {
                mEndOfStreamPtsNanos = sample.getPresentationTime();
            }
            // Records the sample's fragment chunk for its type; readSampleData removes it once the
            // fragment's last sample is read.
            mRendererBufferTracker.add(sample.getType(), sample.getFragmentChunkIndex());
        }
    }

    @Nonnull
    private ByteBuffer getSampleByteBuffer(@Nonnull final SampleHolder sample) {
        // Copy the sample data into a new buffer when it needs backing.
        ByteBuffer data = sample.getData();
        // When backing is needed, the bytes are copied into a new heap buffer of the same
        // capacity. Rewinding the source first makes the copy begin at byte 0 whatever its current
        // position.
        if (sample.getNeedsBacking()) {
            final ByteBuffer copy = ByteBuffer.allocate(data.capacity());
            ((Buffer) data).rewind();
            copy.put(data);
            ((Buffer) copy).rewind();
            data = copy;
        }
        return data;
    }
}
