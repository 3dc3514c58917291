package com.amazon.avod.media.playback.source;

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
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * <p>
 * Implementation of {@link MediaSource} which accepts {@link SampleHolder} packets. Samples are
 * kept in a concurrent queue, so that they may be written and read from different threads.
 *
 * <p>
 * Note: samples which specify {@link SampleHolder#getNeedsBacking()} have their data copied
 * into a newly allocated byte buffer; other samples keep referring to the holder's buffer.
 */
public class ConcurrentByteBuffersMediaSourceAdapter implements MediaSource {
    /**
     * This sentinel marks that no timestamp is known yet.
     */
    private static final long INVALID_TIME = -1;

    // margin subtracted from the content look-ahead size when computing the buffered time throttle
    private static final TimeSpan CONTENT_LOOK_AHEAD_MARGIN = TimeSpan.fromSeconds(1.0D);

    /**
     * A single status object is reused for every read and is overwritten by each
     * writeAdaptedSample call.
     */
    private final TrackAdaptionStatus mTrackAdaptionStatus = new TrackAdaptionStatus();
    /**
     * A concurrent deque lets the submitting thread and the reading thread use it without external
     * locking.
     */
    private final Deque<SampleMetadata> mSampleQueue = new ConcurrentLinkedDeque<SampleMetadata>();
    private final AtomicLong mTotalBufferedDurationNanos = new AtomicLong(0);
    private final AtomicLong mBufferedBytes = new AtomicLong(0);
    private final AtomicLong mLastSubmittedTimeInNanoseconds = new AtomicLong(INVALID_TIME);
    private final AtomicReference<SampleCodecData> mLastSubmittedCodecData = new AtomicReference<SampleCodecData>();
    private final AtomicBoolean mHasReadEndOfStream = new AtomicBoolean(false);
    private final AtomicLong mEndOfStreamPtsNanos = new AtomicLong(INVALID_TIME);
    private final boolean mSkipSendingAudioTrackHeaderAsStandaloneSample;

    private final TrackAdapter mTrackAdapter;
    private final RendererBufferTracker mRendererBufferTracker;
    private final long mBufferedTimeThrottleMicros;
    private final boolean mUseRawBufferedDurationInMediaSource;

    /**
     * Constructs a new instance with the given {@link TrackAdapter} and a
     * {@link RendererBufferTracker}.
     * <br/>
     * A configured {@link TrackAdapter} is used to prepare samples for consumption by a specified
     * {@link android.media.MediaCodec} instance.
     * <br/>
     * A {@link RendererBufferTracker} is used to track the fragments currently buffered for a renderer.
     *
     * @param skipSendingAudioTrackHeaderAsStandaloneSample Specifies whether a standalone sample
     *        with the 'codec specific data' should be skipped if the renderer is configured as audio renderer.
     * @param trackAdapter The {@link TrackAdapter}. Cannot be null.
     * @param rendererBufferTracker An instance of {@link RendererBufferTracker}. Cannot be null.
     * @param contentBufferLookAheadSize the content look ahead size from buffer load adjustment algorithm.
     */
    public ConcurrentByteBuffersMediaSourceAdapter(
            final boolean skipSendingAudioTrackHeaderAsStandaloneSample,
            @Nonnull final TrackAdapter trackAdapter,
            @Nonnull final RendererBufferTracker rendererBufferTracker,
            @Nonnull final TimeSpan contentBufferLookAheadSize) {
        this(skipSendingAudioTrackHeaderAsStandaloneSample, trackAdapter, rendererBufferTracker,
             contentBufferLookAheadSize, MediaDefaultConfiguration.getInstance());
    }

    /**
     * This constructor takes the configuration explicitly instead of reading the shared instance.
     */
    ConcurrentByteBuffersMediaSourceAdapter(
            final boolean skipSendingAudioTrackHeaderAsStandaloneSample,
            @Nonnull final TrackAdapter trackAdapter,
            @Nonnull final RendererBufferTracker rendererBufferTracker,
            @Nonnull final TimeSpan contentBufferLookAheadSize,
            @Nonnull final MediaDefaultConfiguration defaultConfig) {
        mSkipSendingAudioTrackHeaderAsStandaloneSample = skipSendingAudioTrackHeaderAsStandaloneSample;
        mTrackAdapter = Preconditions.checkNotNull(trackAdapter, "trackAdapter");
        mRendererBufferTracker = Preconditions.checkNotNull(rendererBufferTracker, "rendererBufferTracker");
        Preconditions.checkNotNull(contentBufferLookAheadSize, "contentBufferLookAheadSize");
        Preconditions.checkNotNull(defaultConfig, "config");
        // Worked example: a 30 s look-ahead gives a 29,000,000 us window, and with a 20 s
        // configured throttle the bound becomes 20,000,000 us. A look-ahead of 1 s or less gives a
        // window of zero or below, so only the configured throttle applies.
        final long contentBufferTimeWindow =
                contentBufferLookAheadSize.getTotalMicroseconds() - CONTENT_LOOK_AHEAD_MARGIN.getTotalMicroseconds();
        // If contentBufferTimeWindow is positive, use the smaller of it and the configured throttle
        // as upper bound for feeding samples; otherwise use the configured throttle.
        mBufferedTimeThrottleMicros =  contentBufferTimeWindow > 0
                ? Math.min(contentBufferTimeWindow, defaultConfig.getBufferedTimeThrottle().getTotalMicroseconds())
                : defaultConfig.getBufferedTimeThrottle().getTotalMicroseconds();
        mUseRawBufferedDurationInMediaSource = defaultConfig.shouldUseRawBufferedDurationInMediaSource();
    }

    @Nonnull
    private ByteBuffer getSampleByteBuffer(@Nonnull final SampleHolder sampleHolder) {
        final ByteBuffer sampleByteBuffer;
        if (sampleHolder.getNeedsBacking()) {
            // We cannot continue referring to the contents of the existing byte buffer, because if we
            // do then it can be mutated by external code, at which point it will stop being a
            // reliable source of information for the underlying sample that it represents.
            final ByteBuffer bufferSourceData = sampleHolder.getData();
            // The copy is sized to the source capacity. The source is rewound first so the put
            // starts at index 0, which leaves the holder's buffer with its position moved to its
            // limit.
            sampleByteBuffer = ByteBuffer.allocate(bufferSourceData.capacity());
            ((Buffer) bufferSourceData).rewind();
            sampleByteBuffer.put(bufferSourceData);
            ((Buffer) sampleByteBuffer).flip();
        } else {
            sampleByteBuffer = sampleHolder.getData();
        }
        return sampleByteBuffer;
    }

    @Override
    public void submitSample(@Nonnull final SampleHolder sampleHolder) {
        // The conversion truncates, e.g. 33,366,666 ns becomes 33,366 us.
        final long currentTimeUs = TimeUnit.NANOSECONDS.toMicros(sampleHolder.getPresentationTime());
        int codecDataSize = 0;
        final SampleCodecData codecData = sampleHolder.getCodecData();
        final ByteBuffer sampleByteBuffer = getSampleByteBuffer(sampleHolder);

        SampleMetadata codecHeaderMetaData = null;

        // Only if there's codecData, and it differs from the codecData from our last submitted sample
        if (codecData != null && !codecData.equals(mLastSubmittedCodecData.get())) {
            byte[] codecDataBytes = codecData.getRawBytes();

            boolean needToQueueCodecData = false;
            switch (sampleHolder.getType()) {
                case VIDEO_SAMPLE:
                    // Video codec data is concatenated with the sample by readSampleData()
                    codecDataSize = codecDataBytes.length;
                    break;
                case AUDIO_SAMPLE:
                    if (!mSkipSendingAudioTrackHeaderAsStandaloneSample) {
                        needToQueueCodecData = true;
                    } else {
                        PlayerDLog.logf("skip sending standalone sample with audio track header");
                        needToQueueCodecData = false;
                    }
                    break;
                default:
                    break;
            }

            // Queue audio codec data as a separate codec config sample (flag 2), ahead of the sample itself.
            if (needToQueueCodecData) {
                // The header entry has duration 0 and shares the sample's timestamp, so it adds
                // nothing to the buffered duration.
                codecHeaderMetaData = SampleMetadata.newSampleMetaData(codecDataBytes.length,
                                                                    currentTimeUs,
                                                                    2,
                                                                    sampleHolder.getType(),
                                                                    sampleHolder.getBitrate(),
                                                                    codecDataBytes,
                                                                    null,
                                                                    sampleHolder.getFragmentUrl(),
                                                                    0L,
                                                                    sampleHolder.getFragmentHeapCheckerInfo(),
                                                                    sampleHolder.getFragmentChunkIndex(),
                                                                    sampleHolder.getIsLastinFragment());
                mSampleQueue.add(codecHeaderMetaData);
            }
        }

        // Queue the sample:
        SampleMetadata sampleMetaData;
        final SampleEncryptionInfo sei = sampleHolder.getEncryptionInfo();
        // A non-null encryption info with no regions is queued as a clear sample.
        if ((sei != null) && (sei.getEncryptedRegions() != null) && (sei.getEncryptedRegions().length > 0)) {
            // This is an encrypted sample. Directly pass on the encryption-info to mediaSource
            sampleMetaData = SampleMetadata.newSampleMetaDataWithEncryptionInfo(
                    sampleHolder.getSize() + codecDataSize,
                    currentTimeUs,
                    0,
                    sampleHolder.getType(),
                    codecDataSize,
                    sei,
                    sampleHolder.getBitrate(),
                    codecDataSize != 0 ? codecData.getRawBytes() : null,
                    sampleByteBuffer,
                    sampleHolder.getFragmentUrl(),
                    sampleHolder.getDuration(),
                    sampleHolder.getFragmentHeapCheckerInfo(),
                    sampleHolder.getFragmentChunkIndex(),
                    sampleHolder.getIsLastinFragment());
        } else {
            // This is a clear sample
            sampleMetaData = SampleMetadata.newSampleMetaData(
                    sampleHolder.getSize() + codecDataSize,
                    currentTimeUs,
                    0,
                    sampleHolder.getType(),
                    sampleHolder.getBitrate(),
                    codecDataSize != 0 ? codecData.getRawBytes() : null,
                    sampleByteBuffer,
                    sampleHolder.getFragmentUrl(),
                    sampleHolder.getDuration(),
                    sampleHolder.getFragmentHeapCheckerInfo(),
                    sampleHolder.getFragmentChunkIndex(),
                    sampleHolder.getIsLastinFragment());
        }

        // The queue and the counters are updated in separate steps. A reader on another thread can
        // briefly see the new sample before the totals include it.
        mSampleQueue.add(sampleMetaData);
        mTotalBufferedDurationNanos.addAndGet(sampleMetaData.getDurationNanos());
        mBufferedBytes.addAndGet(sampleMetaData.getSize());
        mLastSubmittedTimeInNanoseconds.set(sampleHolder.getPresentationTime());
        // The holder's codec data is stored as is, which may be null.
        mLastSubmittedCodecData.set(sampleHolder.getCodecData());

        // This is overwritten on every submit, so it reflects only the most recently submitted
        // sample.
        mHasReadEndOfStream.set(sampleHolder.getIsLastInStream());
        // Keeps the largest PTS seen since the last flush. The -1 sentinel is below any
        // non-negative PTS, so the first sample always sets it.
        if (mEndOfStreamPtsNanos.get() < sampleHolder.getPresentationTime()) {
            mEndOfStreamPtsNanos.set(sampleHolder.getPresentationTime());
        }

        // Mark that will help in buffer tracking of fragment
        mRendererBufferTracker.add(sampleHolder.getType(), sampleHolder.getFragmentChunkIndex());
    }

    @Override
    public boolean hasCapacityForMoreSamples() {
        // The comparison is inclusive, so the last accepted sample can push the buffered time past
        // the throttle by up to its own duration.
        return getBufferedTimeUs() <= mBufferedTimeThrottleMicros;
    }

    @Override
    public long getCapacityUs() {
        return mBufferedTimeThrottleMicros;
    }

    @Override
    public void dispose() {
        // Only the queue is emptied here. Counters and end-of-stream state keep their values.
        mSampleQueue.clear();
    }

    @Override
    public long getBufferedTimeUs() {
        // The two modes measure differently. Raw mode sums the durations of queued samples. The
        // other mode is the span from the head PTS to the last submitted PTS, so it leaves out the
        // last sample's own duration. Example: last at 12.0 s and head at 10.0 s gives 2,000,000
        // us.
        if (mUseRawBufferedDurationInMediaSource) {
            return TimeUnit.NANOSECONDS.toMicros(mTotalBufferedDurationNanos.get());
        } else {
            final SampleMetadata head = mSampleQueue.peek();
            if (head == null) {
                return 0;
            }
            return TimeUnit.NANOSECONDS.toMicros(mLastSubmittedTimeInNanoseconds.get())
                    - head.getPresentationTimeUs();
        }
    }

    @Override
    public long getBufferedBytes() {
        return mBufferedBytes.get();
    }

    @Override
    public void flush() {
        mSampleQueue.clear();
        mTotalBufferedDurationNanos.set(0);
        mBufferedBytes.set(0);
        mHasReadEndOfStream.set(false);
        mEndOfStreamPtsNanos.set(INVALID_TIME);
        mLastSubmittedTimeInNanoseconds.set(INVALID_TIME);
        mLastSubmittedCodecData.set(null);
        // Only the tracker entries for this adapter's sample type are cleared.
        mRendererBufferTracker.clear(mTrackAdapter.getSampleType());
    }

    @Override
    public boolean hasNext() {
        return !mSampleQueue.isEmpty();
    }

    @Override
    public boolean hasReadEndOfStream() {
        return mHasReadEndOfStream.get();
    }

    @Override
    public long getEndOfStreamPtsNanos() {
        return mEndOfStreamPtsNanos.get();
    }

    @Override
    public SampleMetadata readSampleData(@Nonnull final ByteBuffer dstBuffer) throws PlaybackException {
        // The head is only peeked, so it stays queued until advance(). Calling this twice works on
        // the same entry.
        final SampleMetadata sample = mSampleQueue.peek();
        if (sample == null) {
            PlayerDLog.errorf("MediaSource readSampleData() failed empty queue!");
            throw new PlaybackException("MediaSource readSampleData() failed empty queue!");
        }
        ((Buffer) dstBuffer).clear();

        // Verify that the sample that we are to write really does exist inside our heap
        if (sample.getFragmentHeapCheckerInfo() != null) {
            // The fragment is checked before any bytes are copied from it.
            sample.getFragmentHeapCheckerInfo().verifyFragmentIsPresentInHeap();
        }

        // Take our codec data (if any) and then concatenate the actual sample behind it
        final byte[] codecData = sample.getCodecData();
        if (codecData != null) {
            dstBuffer.put(codecData);
        }
        final ByteBuffer sampleData = sample.getSampleData();
        if (sampleData != null) {
            ((Buffer) sampleData).rewind();
            // Adapt the sample
            mTrackAdapter.writeAdaptedSample(sampleData, dstBuffer, sampleData.limit(), mTrackAdaptionStatus);

            if (mTrackAdaptionStatus.getError() != null) {
                throw new PlaybackException(mTrackAdaptionStatus.getError(), String.format(
                        "Failed to adapt sample @ %d, Error %s, Diagnostics: %d %d %d %d %d, FragmentUrl: %s",
                        sample.getPresentationTimeUs(),
                        mTrackAdaptionStatus.getError().name(),
                        mTrackAdaptionStatus.getFragmentBufferSize(),
                        mTrackAdaptionStatus.getSrcBufferRemaining(),
                        mTrackAdaptionStatus.getDstBufferRemaining(),
                        mTrackAdaptionStatus.getBytesWritten(),
                        mTrackAdaptionStatus.getNALSampleSize(),
                        sample.getFragmentUrl()));
            }
        }
        // The bytes written must equal the size recorded at submit, codec data included. An
        // adapter that changes the length, or stops short, fails the read here.
        if (dstBuffer.position() != sample.getSize()) {
            throw new PlaybackException(
                    PlaybackException.PlaybackError.SAMPLE_ADAPTION_FAILURE,
                    String.format(
                            "Failed to adapt sample completely, FragmentUrl: %s",
                            sample.getFragmentUrl()));
        }

        // Drops the sample bytes once they are copied, while the metadata returned keeps its
        // timing and fragment details.
        sample.clearSampledata();

        // Mark as read for renderer buffer
        if (sample.isLastInFragment()) {
            // Tracker entries are added per submitted sample but removed only when a fragment's
            // final sample is read.
            mRendererBufferTracker.remove(sample.getSampleType(), sample.getFragmentChunkIndex());
        }

        return sample;
    }

    @Override
    public long getSampleTimeUs() {
        final SampleMetadata sample = mSampleQueue.peek();
        if (sample == null) {
            PlayerDLog.warnf("MediaSource getSampleTime() returning 0, empty queue");
            return 0;
        }
        return sample.getPresentationTimeUs();
    }

    @Override
    public void advance() {
        // This subtracts exactly what submitSample added for this entry.
        final SampleMetadata sample = mSampleQueue.poll();
        if (sample == null) {
            PlayerDLog.warnf("MediaSource advance() no-op, empty queue");
            return;
        }

        mTotalBufferedDurationNanos.addAndGet(-sample.getDurationNanos());
        mBufferedBytes.addAndGet(-sample.getSize());
    }

    @Override
    public long getLastSubmittedTimeInNanos() {
        // Outside raw mode this returns the recorded value, which is -1 before any submit and
        // after a flush.
        if (!mUseRawBufferedDurationInMediaSource) {
            return mLastSubmittedTimeInNanoseconds.get();
        }
        // In raw mode the tail sample's PTS is used, and 0 is returned when empty. Its microsecond
        // precision truncates, e.g. 1,234,567 ns comes back as 1,234,000 ns.
        final SampleMetadata sample = mSampleQueue.peekLast();
        if (sample == null) {
            return 0;
        }
        return TimeUnit.MICROSECONDS.toNanos(sample.getPresentationTimeUs());
    }

    @Override
    public long getCapacityBytes() {
        // Byte capacity is reported as 0. hasCapacityForMoreSamples consults buffered time only.
        return 0;
    }
}
