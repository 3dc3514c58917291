/*
 * Feeds one audio or video track to a native renderer without a shared transfer buffer: each
 * submission builds a SampleMetadata holding the sample's ByteBuffer, codec bytes or raw
 * encryption metadata, and queues it with size, flags, timestamp and frame index to the wrapper's
 * metadata list. initialize stores the wrapper, runs base setup and resets the frame counter
 * through flush. Samples and codec data advance the frame index after queuing; end of stream
 * queues a null descriptor at the current index. Reported sizes are still 4-byte aligned although
 * no bytes are laid out here.
 */
package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.playback.util.CodecConfig;
import com.amazon.avod.media.playback.util.TrackAdapter;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.BufferFlags;
import com.amazon.avod.playback.renderer.StreamHandlerBase;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A stream handler for the native renderer framework that hands the sample ByteBuffer objects
 * to the native side directly instead of copying them into a transfer buffer.
 * A {@link SampleMetadata} object describing each sample is queued to the native wrapper.
 */
public class NativeStreamHandlerWithZeroMemoryCopy extends StreamHandlerBase {

    public NativeStreamHandlerWithZeroMemoryCopy(@Nonnull final PlaybackConfig playbackConfig) {
        super(playbackConfig);
    }

    @Override
    public void initialize(
            @Nonnull final SampleType sampleType,
            @Nonnull final TrackAdapter trackAdapter,
            @Nonnull final CodecConfig codecConfig,
            @Nonnull final NativeRendererJniBase nativeWrapper) throws PlaybackException {
        // Stored before base setup and flush, since every submit goes through it.
        this.mNativeWrapper = Preconditions.checkNotNull(nativeWrapper, "nativeWrapper");
        Preconditions.checkNotNull(codecConfig, "codecConfig");
        super.initialize(sampleType, codecConfig);
        flush();
    }

    /**
     * Base flush first, then the frame index back to 0.
     */
    @Override
    public synchronized void flush() {
        super.flush();
        mFrameIndex = 0;
    }

    /**
     * No descriptor is sent, only a nominal 4-byte size, the end flag and the current frame index,
     * which is not advanced.
     */
    @Override
    public void submitEos(final long presentationTimeNanos) throws PlaybackException {
        submitSampleMetaData(null,
                isVideo(),
                4, //size
                4, //sampleDataLength
                BufferFlags.END_OF_STREAM,
                TimeUnit.NANOSECONDS.toMicros(presentationTimeNanos),
                mFrameIndex,
                0);

        mNativeWrapper.setEndOfStream();
    }

    /**
     * Returns a heap copy when the holder says its data needs backing, otherwise the holder's own
     * buffer for the native side to read directly. The copy has the source's capacity but takes
     * bytes from position 0 to the source's limit; afterwards the source sits at its limit and the
     * copy is rewound to 0.
     */
    private ByteBuffer getSampleByteBuffer(@Nonnull final SampleHolder sampleHolder) {
        final ByteBuffer origBuffer = sampleHolder.getData();
        if (sampleHolder.getNeedsBacking()) {
            final ByteBuffer clonedBuffer = ByteBuffer.allocate(origBuffer.capacity());
            origBuffer.rewind();
            clonedBuffer.put(origBuffer);
            clonedBuffer.rewind();
            return clonedBuffer;
        } else {
            return origBuffer;
        }
    }

    /**
     * The reported size adds the metadata length to the aligned sample length, though the metadata
     * travels in its own buffer inside the descriptor.
     */
    @Override
    public void submitSampleContent(@Nonnull final SampleHolder sampleHolder) throws PlaybackException {
        final SampleMetadata sampleMetadata;
        final int adaptedSize = sampleHolder.getSize();
        final ByteBuffer sampleByteBuffer = getSampleByteBuffer(sampleHolder);

        // The Native Buffer size is 4 byte aligned;
        int totalSizeRequired = alignToWidth(adaptedSize, 4);

        SampleEncryptionInfo encryptionInfo = null;
        final ByteBuffer metaData;
        int cryptoInfoLen = 0;

        //Total size includes metaData if encryptionInfo is present.
        encryptionInfo = sampleHolder.getEncryptionInfo();
        // No scratch buffer is passed, and the metadata buffer and its length are stored in the
        // descriptor instead of being written anywhere.
        if (null != encryptionInfo) {
            metaData = getEncryptionMetadata(null, encryptionInfo, 0);
            cryptoInfoLen = getEncryptionMetadataLength(encryptionInfo);
            totalSizeRequired += cryptoInfoLen;

            final int flags = BufferFlags.getFlags(metaData != null);

            // Keeps the metadata buffer by reference; codec data and fragment URL are null and the
            // codec data length is 0.
            sampleMetadata = SampleMetadata.newSampleMetaDataWithRawEncryptionInfo(
                    adaptedSize,
                    sampleHolder.getPresentationTime(),
                    flags,
                    sampleHolder.getType(),
                    0,
                    metaData, cryptoInfoLen,
                    sampleHolder.getBitrate(),
                    null,
                    sampleByteBuffer,
                    null,
                    sampleHolder.getDuration(),
                    sampleHolder.getFragmentHeapCheckerInfo(),
                    sampleHolder.getFragmentChunkIndex(),
                    sampleHolder.getIsLastinFragment());
        } else {
            // Unencrypted descriptors record flags as 0; the queue call's flags are computed
            // below.
            metaData = null;
            sampleMetadata = SampleMetadata.newSampleMetaData(
                    adaptedSize,
                    sampleHolder.getPresentationTime(),
                    0,
                    sampleHolder.getType(),
                    sampleHolder.getBitrate(),
                    null,
                    sampleByteBuffer,
                    null,
                    sampleHolder.getDuration(),
                    sampleHolder.getFragmentHeapCheckerInfo(),
                    sampleHolder.getFragmentChunkIndex(),
                    sampleHolder.getIsLastinFragment());
        }

        final int flags = BufferFlags.getFlags(metaData != null);
        submitSampleMetaData(sampleMetadata,
                isVideo(),
                totalSizeRequired, //size
                adaptedSize, //sampleDataLength
                flags,
                TimeUnit.NANOSECONDS.toMicros(sampleHolder.getPresentationTime()),
                mFrameIndex,
                sampleHolder.getBitrate());

        mFrameIndex++;
    }

    /**
     * Codec bytes ride in the descriptor's byte array with sample size 0, no sample buffer, chunk
     * index -1 and not last in fragment; the timestamp is converted to microseconds and the type
     * follows the track.
     */
    @Override
    public void submitCodecData(@Nonnull final SampleCodecData sampleCodecData, final long pts) throws PlaybackException {
        final int codecDataLen = sampleCodecData.getRawBytes().length;
        final int targetSize = alignToWidth(codecDataLen, 4);

        final SampleMetadata sampleMetadata = SampleMetadata.newSampleMetaData(
                0,
                TimeUnit.NANOSECONDS.toMicros(pts),
                BufferFlags.CODEC_CONFIG,
                isVideo() ? SampleType.VIDEO_SAMPLE : SampleType.AUDIO_SAMPLE,
                0,
                sampleCodecData.getRawBytes(),
                null,
                null,
                0,
                null,
                -1,
                false);

        submitSampleMetaData(sampleMetadata,
                isVideo(),
                targetSize, //size, aligned to 4 bytes
                codecDataLen, //data length, not aligned
                BufferFlags.CODEC_CONFIG,
                TimeUnit.NANOSECONDS.toMicros(pts),
                mFrameIndex,
                0);

        mFrameIndex++;
    }

    /**
     * Only the size-versus-length rule is checked; there is no offset or buffer bound without a
     * transfer buffer.
     */
    private void submitSampleMetaData(
            @Nullable final SampleMetadata sampleMetaData,
            final boolean isVideo,
            final int size,
            final int sampleDataLength,
            final int flags,
            final long presentationTimeUs,
            final long frameIndex,
            final int bitrate) throws PlaybackException {

        if (size < sampleDataLength) {
            throw new IllegalStateException("Buffer size " + size + " < frame size " + sampleDataLength);
        }

        mNativeWrapper.queueToSampleMetaDataList(
                sampleMetaData,
                isVideo,
                size,
                sampleDataLength,
                flags,
                presentationTimeUs,
                frameIndex,
                bitrate);
    }

}
