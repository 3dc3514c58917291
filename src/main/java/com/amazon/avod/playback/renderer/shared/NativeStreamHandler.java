/*
 * Feeds one audio or video track to a native renderer by writing each sample into a cyclic
 * transfer buffer that the native wrapper allocates, then queuing the written region by offset and
 * size. initialize must run first: it binds the track adapter and wrapper, picks the audio or
 * video buffer from the track type, and resets the frame counter through flush. Every submit
 * follows the same order: reserve a region with getWritableRegion, fill it at that offset, then
 * call submitSample, which checks bounds before the native queue call.
 */
package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.playback.util.CodecConfig;
import com.amazon.avod.media.playback.util.TrackAdapter;
import com.amazon.avod.media.playback.util.TrackAdaptionStatus;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.BufferFlags;
import com.amazon.avod.playback.renderer.StreamHandlerBase;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A stream handler for the native renderer framework. The {@link TrackAdapter} writes the
 * bitstream data into a cyclic transfer buffer allocated by the native wrapper, and the
 * written regions are then queued to the native renderer.
 */
public class NativeStreamHandler extends StreamHandlerBase {
    @Nullable
    private TrackAdapter mTrackAdapter;
    /**
     * Every write lands in this buffer at the offset the wrapper returns, so its position is moved
     * before each write.
     */
    @Nullable
    private ByteBuffer mTransferBuffer;
    /**
     * Index sent with each queued entry; reset to 0 by flush, incremented after codec data and
     * samples but not after end of stream.
     */
    private long mFrameIndex = 0;
    /**
     * Passed to getEncryptionMetadata for every encrypted sample; one instance serves the
     * handler's whole life.
     */
    private final GrowableBuffer mEncryptionMetaData = new DoublingGrowableBuffer(1024);
    /**
     * Reused status that writeAdaptedSample fills; its error is read after every write.
     */
    private final TrackAdaptionStatus mTrackAdaptionStatus = new TrackAdaptionStatus();

    public NativeStreamHandler(@Nonnull final PlaybackConfig playbackConfig) {
        super(playbackConfig);
    }

    /**
     * The adapter is null-checked before base setup, and the buffer size is read only after the
     * base class has the sample type and codec config.
     */
    @Override
    public void initialize(@Nonnull final SampleType sampleType, @Nonnull final TrackAdapter trackAdapter,
            @Nonnull final CodecConfig codecConfig, @Nonnull final NativeRendererJniBase nativeWrapper) throws PlaybackException {
        mTrackAdapter = Preconditions.checkNotNull(trackAdapter, "trackAdapter");
        super.initialize(sampleType, codecConfig);

        this.mNativeWrapper = nativeWrapper;
        int bufferSize = getBufferSize();

        PlayerDLog.logf("Allocating %s-byte buffer for stream %s (fourCC %s)", bufferSize, sampleType, codecConfig.getFourCC());

        // Audio and video use separate cyclic buffers; getWritableRegion makes the same choice per
        // write.
        if (!isVideo()) {
            mTransferBuffer = mNativeWrapper.allocateCyclicAudioBuffer(bufferSize);
        } else {
            mTransferBuffer = mNativeWrapper.allocateCyclicVideoBuffer(bufferSize);
        }

        flush();
    }

    /**
     * Chains to the base flush and resets only the frame counter; the transfer buffer is left as
     * is.
     */
    @Override
    public synchronized void flush() {
        super.flush();
        mFrameIndex = 0;
    }

    /**
     * Reserves 4 bytes so the end-of-stream marker has a valid in-bounds offset, queues it with
     * bitrate 0, then tells the wrapper the stream has ended.
     */
    @Override
    public void submitEos(final long presentationTimeNanos) throws PlaybackException {
        final int offset = getWritableRegion(4);

        submitSample(isVideo(),
                     offset,
                     4, //size
                     4, //sampleDataLength
                     BufferFlags.END_OF_STREAM,
                     TimeUnit.NANOSECONDS.toMicros(presentationTimeNanos),
                     mFrameIndex,
                     0);

        mNativeWrapper.setEndOfStream();
    }

    /**
     * Sample bytes go first, zero padding to the next 4-byte boundary follows, then any encryption
     * metadata, all in one region whose full size is queued next to the unpadded data length.
     */
    @Override
    public void submitSampleContent(@Nonnull final SampleHolder sampleHolder) throws PlaybackException {
        // First, figure out the minimum amount of space we need for this sample + metadata
        final int adaptedSize = sampleHolder.getSize();
        // The Native Buffer size is 4 byte aligned;
        int totalSizeRequired = alignToWidth(adaptedSize, 4);

        ByteBuffer metaData = null;
        int cryptoInfoLen = 0;
        //Total size includes metaData if encryptionInfo is present.
        final SampleEncryptionInfo encryptionInfo = sampleHolder.getEncryptionInfo();
        if (null != encryptionInfo) {
            metaData = getEncryptionMetadata(mEncryptionMetaData, encryptionInfo, 0);
            cryptoInfoLen = getEncryptionMetadataLength(encryptionInfo);
            totalSizeRequired += cryptoInfoLen;
        }

        // One reservation covers sample and metadata, so both stay contiguous.
        final int targetOffset = getWritableRegion(totalSizeRequired);
        // An unaligned offset stops processing before anything is written.
        if (targetOffset % 4 != 0) {
            throw new IllegalStateException("Target offset not 4-byte-aligned");
        }

        mTransferBuffer.position(targetOffset);
        final long presentationTimeUs = sampleHolder.getPresentationTime();
        mTrackAdapter.writeAdaptedSample(sampleHolder.getData(), mTransferBuffer, adaptedSize, mTrackAdaptionStatus);
        // Any adapter error ends playback, with the status counters in the message.
        if (mTrackAdaptionStatus.getError() != null) {
            // The adapter could not write the sample, so stop playback.
            throw new PlaybackException(mTrackAdaptionStatus.getError(),
                    String.format(Locale.US, "Failed to adapt sample @ %d, Error, %s, Diagnostics: %d %d %d %d %d",
                            presentationTimeUs, mTrackAdaptionStatus.getError().name(),
                            mTrackAdaptionStatus.getFragmentBufferSize(),
                            mTrackAdaptionStatus.getSrcBufferRemaining(),
                            mTrackAdaptionStatus.getDstBufferRemaining(),
                            mTrackAdaptionStatus.getBytesWritten(),
                            mTrackAdaptionStatus.getNALSampleSize()));
        }

        // Example: a 1001-byte sample writes 3 zero bytes (i = 1001, 1002, 1003), so metadata
        // starts 1004 bytes past the offset; an aligned length writes none.
        if (null != metaData) {
            //Pad the sample data with zeros up to a 4 byte boundary before appending the metadata
            for (int i = adaptedSize; (i % 4) != 0; ++i) {
                mTransferBuffer.put((byte)0);
            }
            // Caps the metadata so put copies no bytes past cryptoInfoLen.
            metaData.limit(cryptoInfoLen);
            mTransferBuffer.put(metaData);
        }

        final int flags = BufferFlags.getFlags(metaData != null);

        submitSample(isVideo(),
                     targetOffset,
                     totalSizeRequired, //size
                     adaptedSize, //sampleDataLength
                     flags,
                     TimeUnit.NANOSECONDS.toMicros(sampleHolder.getPresentationTime()),
                     mFrameIndex,
                     sampleHolder.getBitrate());

        // Not reached when a check or the queue call throws, so the index stays unchanged.
        mFrameIndex++;
    }

    /**
     * Codec bytes are copied raw into an aligned region; the queued size is the aligned width, the
     * data length the raw byte count.
     */
    @Override
    public void submitCodecData(@Nonnull final SampleCodecData sampleCodecData, final long pts) throws PlaybackException {
        final int codecDataLen = sampleCodecData.getRawBytes().length;
        final int targetSize = alignToWidth(codecDataLen, 4);
        final int targetOffset = getWritableRegion(targetSize);
        if (targetOffset % 4 != 0) {
            throw new IllegalStateException("Target offset not 4-byte-aligned");
        }

        mTransferBuffer.position(targetOffset);
        mTransferBuffer.put(sampleCodecData.getRawBytes(), 0, codecDataLen);

        submitSample(isVideo(),
                     targetOffset,
                     targetSize, //size, aligned to 4 bytes
                     codecDataLen, //data length, not aligned
                     BufferFlags.CODEC_CONFIG,
                     TimeUnit.NANOSECONDS.toMicros(pts),
                     mFrameIndex,
                     0);

        mFrameIndex++;
    }

    /**
     * The entry must lie inside the buffer, start at a non-negative offset, and have a size no
     * smaller than its data length. Example: with a 4096-byte buffer, offset 4000 and size 100
     * fail because 4100 > 4096.
     */
    private void submitSample(
            final boolean isVideo,
            final int targetOffset,
            final int size,
            final int sampleDataLength,
            final int flags,
            final long presentationTimeUs,
            final long frameIndex,
            final int bitrate) throws PlaybackException {

        if ((targetOffset + size) > getBufferSize()) {
            throw new IllegalStateException("Target offset " + targetOffset + " + size " + size + " > buffer size " + getBufferSize());
        }

        if (targetOffset < 0) {
            throw new IllegalStateException("Target offset < 0");
        }

        if (size < sampleDataLength) {
            throw new IllegalStateException("Buffer size " + size + " < frame size " + sampleDataLength);
        }

        mNativeWrapper.queueSample(
                isVideo,
                targetOffset,
                size,
                sampleDataLength,
                flags,
                presentationTimeUs,
                frameIndex,
                bitrate);
    }

    /**
     * Returns where the caller writes, in the buffer matching the track type chosen in initialize.
     */
    private int getWritableRegion(final int size) throws PlaybackException {
        if (isVideo()) {
            return mNativeWrapper.getWritableVideoRegion(size);
        } else {
            return mNativeWrapper.getWritableAudioRegion(size);
        }
    }
}
