package com.amazon.avod.playback.renderer;

import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.playback.util.CodecConfig;
import com.amazon.avod.media.playback.util.TrackAdapter;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.shared.NativeCodecTypes;
import com.amazon.avod.playback.renderer.shared.NativeRendererJniBase;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for stream handlers, which handle the Java side of sending data to the native
 * renderer.
 */
public abstract class StreamHandlerBase {
    
    /**
     * Our memory is aligned with 32-bit (4 byte) alignment
     */
    public static final int BUFFER_ALIGNMENT = 4;
    
    /**
     * Currently no frames should be smaller than 4 bytes
     */
    public static final int MINIMUM_FRAME_SIZE = BUFFER_ALIGNMENT;
    
    /**
     * Initial size of the encryption metadata.
     */
    public static final int INITIAL_ENCRYPTION_METADATA_SIZE = 1024;
    /**
     * Size of the Drm Metadata footer which is sent across JNI.
     */
    public static final int DRMMETADATABLOCK_FOOTER_SIZE = 20;
    /**
     * Size of one Drm Metadata entry per encrypted region
     */
    public static final int DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE = 48;
    private SampleType mType;
    protected NativeRendererJniBase mNativeWrapper;
    protected boolean mIsDone;
    protected long mFrameIndex;
    private final int mAudioBufferSizeBytes;
    private final int mAvcVideoBufferSizeBytes;
    private final int mHevcVideoBufferSizeBytes;
    /**
     * This field is volatile because getLastSubmittedDecodeTimeInNanos reads it without taking the
     * handler's lock.
     */
    private volatile long mLastSubmittedDecodeTimeInNanoseconds = 0L;
    private int mCodecType;
    /** The last codec data provided during {@link #submitSample(SampleHolder)} */
    private SampleCodecData mLastCodecData;

    public StreamHandlerBase(@Nonnull PlaybackConfig playbackConfig) {
        Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mIsDone = false;
        mFrameIndex = 0;
        // The long byte count is narrowed to int, so the configured sizes must stay below 2^31
        // bytes.
        mAudioBufferSizeBytes = (int)DataUnit.MEGABYTES.toBytes(playbackConfig.getNativeAudioBufferSizeMb());
        mAvcVideoBufferSizeBytes = (int)DataUnit.MEGABYTES.toBytes(playbackConfig.getNativeAvcVideoBufferSizeMb());
        mHevcVideoBufferSizeBytes = (int)DataUnit.MEGABYTES.toBytes(playbackConfig.getNativeHevcVideoBufferSizeMb());
    }

    /**
     * Perform any requisite initialization. The base class must be initialized first.
     *
     * @param type - the type of stream being processed.
     * @throws PlaybackException if can't initialize
     */
    public void initialize(SampleType type, CodecConfig config) throws PlaybackException {
        mType = Preconditions.checkNotNull(type, "type");
        // The codec type read here selects the HEVC or AVC buffer size in getBufferSize.
        mCodecType = NativeCodecTypes.valueOf(config.getFourCC());
    }

    /**
     * Determine the size to which an input buffer of a given {@code originalSize} should be padded
     * to ensure that it will fall on the preferred {@code alignment}.
     *
     * @param originalSize The size of the original input buffer, in bytes.
     * @param alignment    The alignment to which the output value should be aligned (will actually
     *                     be the smallest multiple of {@code alignment} not smaller than {@code originalSize})
     * @return The size to which the buffer should be padded
     */
    public static int alignToWidth(final int originalSize, final int alignment) {
        Preconditions.checkArgument(originalSize >= 0);
        Preconditions.checkArgument(alignment > 0);
        // Rounds up to the next multiple. For example, (10 + 4 - 1) / 4 * 4 = 12, while 8 stays 8
        // and 0 stays 0.
        return (originalSize + alignment - 1) / alignment * alignment;
    }

    public boolean isDone() {
        return mIsDone;
    }

    /**
     * @return the decode time of the last {@link SampleHolder} that was submitted
     * {@link #submitSample(SampleHolder)} to this handler
     *
     * <p>
     * <b>NOTE:</b> This is not guaranteed to be the playhead or the last sample submitted to the
     * renderer.
     */
    public long getLastSubmittedDecodeTimeInNanos() {
        return mLastSubmittedDecodeTimeInNanoseconds;
    }

    public synchronized void flush() {
        // Clearing the cached codec data forces the next submitSample to resend it to the native
        // side.
        mLastCodecData = null;
        mIsDone = false;
        mLastSubmittedDecodeTimeInNanoseconds = 0L;
    }

    public int getBufferSize() {
        // Before initialize, mType is null, so this returns the audio size.
        if (isVideo()) {
            // 613 is the native codec type for HEVC
            if (mCodecType == 613) {
                return mHevcVideoBufferSizeBytes;
            }
            return mAvcVideoBufferSizeBytes;
        } else {
            return mAudioBufferSizeBytes;
        }
    }

    /**
     * Submit a sample to the handler. The sample carries both codec data and frame data. When the
     * codec data differs from the last codec data sent (e.g. after a stream switch), it is passed
     * along before the sample content.
     *
     * @param sampleHolder - the sample and codec data
     * @throws PlaybackException if can't handle codec data
     *
     */
    public synchronized void submitSample(SampleHolder sampleHolder) throws PlaybackException {
        if ((sampleHolder.getCodecData() == null) || (sampleHolder.getCodecData().getRawBytes() == null)) {
            PlayerDLog.errorf("Missing codecData");
            throw new IllegalArgumentException("Missing codecData");
        }

        //we only pass the codec data to the native buffer if it is not equal to the last piece that we gave it
        final SampleCodecData lastCodecData = mLastCodecData;
        // Codec data is sent before the sample content, and only when it differs from the last
        // codec data sent. It is recorded only after submitCodecData returns, so a failed submit
        // is retried with the next sample.
        if (lastCodecData == null || !lastCodecData.equals(sampleHolder.getCodecData())) {
            submitCodecData(sampleHolder.getCodecData(), sampleHolder.getPresentationTime());
            mLastCodecData = sampleHolder.getCodecData();
        }

        // The decode time is recorded before the content is submitted, so it is updated even if
        // submitSampleContent throws.
        mLastSubmittedDecodeTimeInNanoseconds = sampleHolder.getDecodeTime();
        submitSampleContent(sampleHolder);

        // EOS goes out only after the final sample's content, and mIsDone is set only once
        // submitEos returns.
        if (sampleHolder.getIsLastInStream()) {
            submitEos(sampleHolder.getPresentationTime());
            mIsDone = true;
        }
    }
    
    /**
     * Returns the length of encryption meta block in the given {@link SampleEncryptionInfo}. The
     * encryption meta can be retrieved using {@link #getEncryptionMetadata(GrowableBuffer, SampleEncryptionInfo, int)}.
     * 
     * @param sampleEncryptionInfo Instance of {@link SampleEncryptionInfo} which contains encryption information per encrypted
     *            sample.
     * @return length of the encryption metadata in bytes, or 0 if there are no encrypted regions.
     */
    public int getEncryptionMetadataLength(final SampleEncryptionInfo sampleEncryptionInfo) {
        if(sampleEncryptionInfo == null){
            return 0;
        }
        EncryptedBufferRegion[] encryptedRegions = sampleEncryptionInfo.getEncryptedRegions();
        if (encryptedRegions == null || encryptedRegions.length == 0) {
            return 0;
        }
        int entryCount = encryptedRegions.length;
        // Worked example: 3 regions give 3 * 48 + 20 = 164 bytes. This must match the bytes
        // getEncryptionMetadata writes, because that value sizes its buffer.
        final int totalDrmMetaLength =
          (entryCount * DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE) + DRMMETADATABLOCK_FOOTER_SIZE;
        return totalDrmMetaLength;
    }
    
    /**
     * Returns the {@link ByteBuffer} which contains encryption metadata in {@link ByteOrder#LITTLE_ENDIAN} order, produced from given
     * instance of {@link SampleEncryptionInfo}. The data written has following elements:
     * 
     * <pre>
     * For each encrypted region:
     * 1. Block size
     * 2. Block type
     * 3. Stream ID
     * 4. Encrypted codec type
     * 5. Encryption algorithm
     * 6. Offset
     * 7. Length
     * 8. IV
     * 9. SIDB (zeroed)
     * Followed by the footer:
     * 1. Block size
     * 2. Block type
     * 3. Stream ID
     * 4. bitmap for drm scheme type.
     * 5. bitmap for decoder type.
     * </pre>
     * 
     * Note: This method will allocate a new {@link ByteBuffer} if no byteBufferContainer is given.
     * 
     * @param byteBufferContainer buffer which will be used to populate ByteBuffer containing DRM meta data. It is grown to fit the
     *            metadata; if it is null a new byte buffer with sufficient size is allocated.
     * @param sampleEncryptionInfo Instance of {@link SampleEncryptionInfo} which contains encryption information per encrypted
     *            sample in video.
     * @param streamId id of the video or audio stream.
     * @return {@link ByteBuffer} which hold the encryption metadata.
     */
    public ByteBuffer getEncryptionMetadata(@Nullable final GrowableBuffer byteBufferContainer,
        final SampleEncryptionInfo sampleEncryptionInfo, final int streamId) {
        if(sampleEncryptionInfo == null){
            return null;
        }
        EncryptedBufferRegion[] encryptedRegions = sampleEncryptionInfo.getEncryptedRegions();
        if (encryptedRegions == null || encryptedRegions.length == 0) {
            return null;
        }
        final byte[] initializationVector = sampleEncryptionInfo.getInitializationVector();
        final int encryptionMetaDataLength = getEncryptionMetadataLength(sampleEncryptionInfo);
        // Capacity is grown before getByteBuffer() is taken, so the returned buffer can hold every
        // entry and the footer.
        if (byteBufferContainer != null) {
            byteBufferContainer.ensureCapacity(encryptionMetaDataLength);
        }
        final ByteBuffer byteBufferWrapper =
                (byteBufferContainer == null) ? ByteBuffer.allocate(encryptionMetaDataLength) : byteBufferContainer
                        .getByteBuffer();
        // The byte order is set on the returned buffer itself, so every int and long below is
        // written little-endian.
        byteBufferWrapper.order(ByteOrder.LITTLE_ENDIAN);
        for (EncryptedBufferRegion region : encryptedRegions) {
                // Each entry below writes seven ints (28 bytes), then the IV, then 12 zero bytes.
                // It fills exactly the 48 bytes counted by getEncryptionMetadataLength only when
                // the IV is 8 bytes long.
                final int blockSize = DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE - 3;
                final int blockType = 1;
                //put block size and the structure type and stream ID
                byteBufferWrapper.putInt(blockSize);
                byteBufferWrapper.putInt(blockType);
                byteBufferWrapper.putInt(streamId);
                //next, put the type of encryption and the stuff that tells the DRM library how to decrypt the data
                final int encryptedCodecType = 2131755012;
                byteBufferWrapper.putInt(encryptedCodecType);
                final int encryptionAlgorithm = 25;
                byteBufferWrapper.putInt(encryptionAlgorithm);
                //put the offset and length into the structure info.
                byteBufferWrapper.putInt(region.getOffset());
                byteBufferWrapper.putInt(region.getLength());
                //arrays get created on the heap. we need to copy them into the buffer.
                byteBufferWrapper.put(initializationVector);
                byteBufferWrapper.putLong(0L);
                byteBufferWrapper.putInt(0);
        }
        
        //Footer for the block.
        final int footerBlockSize = 0;
        final int footerBlockType = 1;
        final int footerBlockStreamId = streamId;
        final int footerSchemeBitmap = 0;
        final int footerSystemBitmap = 0;
        
        //put footer information in the buffer
        byteBufferWrapper.putInt(footerBlockSize);
        byteBufferWrapper.putInt(footerBlockType);
        byteBufferWrapper.putInt(footerBlockStreamId);
        byteBufferWrapper.putInt(footerSchemeBitmap);
        byteBufferWrapper.putInt(footerSystemBitmap);
        ((Buffer) byteBufferWrapper).clear();
        return byteBufferWrapper;
    }
    public abstract void initialize(SampleType type, TrackAdapter format, CodecConfig codecData, NativeRendererJniBase nativeWrapper) throws PlaybackException;

    /**
     * Submit the Codec Data to the native layer.
     *
     * @param sampleCodecData - codec data
     * @throws PlaybackException if can't handle codec data
     */
    public abstract void submitCodecData(SampleCodecData sampleCodecData, long presentationTime) throws PlaybackException;

    /**
    * Submit the sample content to the native layer.
    *
    * @param sampleHolder - codec data and the actual sample data
    * @throws PlaybackException if can't handle sample content
    */
    public abstract void submitSampleContent(SampleHolder sampleHolder) throws PlaybackException;

    /**
    * Submit the End Of Stream to the native layer; this is done through {@link #submitSample(SampleHolder)}
    * when the last sample in the stream is submitted.
    *
    * @throws PlaybackException If not proper EOS has been sent.
    */
    public abstract void submitEos(long presentationTime) throws PlaybackException;

    protected boolean isVideo() {
        return mType == SampleType.VIDEO_SAMPLE;
    }
}
