/*
 * Describes one media sample for the native renderer: size, timestamp, flags, type, bitrate,
 * fragment details, and optionally a payload buffer, codec bytes and encryption data. Encryption
 * comes in one of two exclusive forms: parsed SampleEncryptionInfo, which the private factory
 * deep-copies before the private constructor stores it, or a raw metadata ByteBuffer with its
 * length, taken by the public constructor; each constructor sets the other form to null or 0. The
 * public factories add null checks and defaults, then reach one of those two paths. Payload fields
 * stay mutable so clearSampledata can drop them while the descriptive fields remain.
 */
package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.sampling.FragmentHeapCheckerInfo;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.net.URL;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class acts like a data structure to encapsulate information relating to each sample.
 * This is to be used when we are passing metadata of media sample to the native side.
 *
 */
public class SampleMetadata {
    /**
     * Required; both constructors reject null.
     */
    private final SampleType mSampleType;
    private final int mSize;
    private final long mPresentationTimeUs;
    private final int mFlags;
    /**
     * Length of attached codec data; 0 from factories that do not take it.
     */
    private final int mSampleCodecDataLength;
    /**
     * Always a copy made in the private factory, or null when raw metadata is used or there is no
     * encryption.
     */
    private final SampleEncryptionInfo mSampleEncryptionInfo;
    private final int mSampleBitrate;
    /**
     * These four fields are non-final so clearSampledata can reset them; codec data and sample
     * data are kept by reference, not copied.
     */
    private byte [] mCodecData;
    private ByteBuffer mSampleData;
    /**
     * Set only through the public constructor, paired with the byte count passed alongside it.
     */
    private ByteBuffer mEncryptionMetaData;
    private int mEncryptionMetadataLength;
    /**
     * Every call in the zero-copy handler passes null here.
     */
    private final URL mFragmentUrl;
    private final long mDurationNanos;
    private final FragmentHeapCheckerInfo mFragmentHeapCheckerInfo;
    /**
     * Codec config descriptors from the zero-copy handler carry -1.
     */
    private final int mFragmentChunkIndex;
    private final boolean mIsLastInFragment;

    /**
     * Reached only from the private newSampleMetaData, so the encryption info is already a copy or
     * null, and raw metadata starts empty.
     */
    private SampleMetadata(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleCodecDataLength,
            final SampleEncryptionInfo sampleEncryptionInfo,
            final int sampleBitrate,
            @Nullable final byte [] codecData,
            @Nullable final ByteBuffer sampleData,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        this.mSampleType = Preconditions.checkNotNull(sampleType, "sampleType");
        this.mSize = size;
        this.mPresentationTimeUs = presentationTimeUs;
        this.mFlags = flags;
        this.mSampleCodecDataLength = sampleCodecDataLength;
        this.mSampleEncryptionInfo = sampleEncryptionInfo;
        this.mSampleBitrate = sampleBitrate;
        this.mCodecData = codecData;
        this.mSampleData = sampleData;
        this.mEncryptionMetaData = null;
        this.mEncryptionMetadataLength = 0;
        this.mFragmentUrl = fragmentUrl;
        this.mDurationNanos = durationNanos;
        this.mFragmentHeapCheckerInfo = fragmentHeapCheckerInfo;
        this.mFragmentChunkIndex = fragmentChunkIndex;
        this.mIsLastInFragment = isLastInFragment;
    }

    /**
     * The metadata buffer is required and kept by reference, and parsed encryption info is left
     * null so the two forms never coexist in one object.
     */
    public SampleMetadata(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleCodecDataLength,
            @Nonnull final ByteBuffer encryptionMetaData,
            final int encryptionMetaDataLength,
            final int sampleBitrate,
            final byte [] codecData,
            final ByteBuffer sampleData,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        this.mSampleType = Preconditions.checkNotNull(sampleType, "sampleType");
        this.mSize = size;
        this.mPresentationTimeUs = presentationTimeUs;
        this.mFlags = flags;
        this.mSampleCodecDataLength = sampleCodecDataLength;
        this.mEncryptionMetaData = Preconditions.checkNotNull(encryptionMetaData, "encryptionMetaData");
        this.mEncryptionMetadataLength = encryptionMetaDataLength;
        this.mSampleBitrate = sampleBitrate;
        this.mCodecData = codecData;
        this.mSampleData = sampleData;
        this.mSampleEncryptionInfo = null;
        this.mFragmentUrl = fragmentUrl;
        this.mDurationNanos = durationNanos;
        this.mFragmentHeapCheckerInfo = fragmentHeapCheckerInfo;
        this.mFragmentChunkIndex = fragmentChunkIndex;
        this.mIsLastInFragment = isLastInFragment;
    }

    /**
     * Rejects null info, then passes null codec data and sample data to the copying factory.
     */
    public static SampleMetadata newSampleMetaDataWithEncryptionInfo(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleCodecDataLength,
            final SampleEncryptionInfo sampleEncryptionInfo,
            final int sampleBitrate,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        Preconditions.checkNotNull(sampleEncryptionInfo, "sampleEncryptionInfo");
        return newSampleMetaData(
                size,
                presentationTimeUs,
                flags,
                sampleType,
                sampleCodecDataLength,
                sampleEncryptionInfo,
                sampleBitrate,
                null,
                null,
                fragmentUrl,
                durationNanos,
                fragmentHeapCheckerInfo,
                fragmentChunkIndex,
                isLastInFragment);
    }

    /**
     * Plain sample with no encryption, codec data or payload buffer; codec data length is 0.
     */
    public static SampleMetadata newSampleMetaData(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleBitrate,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        return newSampleMetaData(
                size,
                presentationTimeUs,
                flags,
                sampleType,
                0,
                null,
                sampleBitrate,
                null,
                null,
                fragmentUrl,
                durationNanos,
                fragmentHeapCheckerInfo,
                fragmentChunkIndex,
                isLastInFragment);
    }

    /**
     * Parsed encryption with codec bytes and a payload buffer; the info is deep-copied downstream,
     * the two payload references are not.
     */
    public static SampleMetadata newSampleMetaDataWithEncryptionInfo(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleCodecDataLength,
            final SampleEncryptionInfo sampleEncryptionInfo,
            final int sampleBitrate,
            final byte [] codecData,
            final ByteBuffer sampleData,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        Preconditions.checkNotNull(sampleEncryptionInfo, "sampleEncryptionInfo");
        return newSampleMetaData(
                size,
                presentationTimeUs,
                flags,
                sampleType,
                sampleCodecDataLength,
                sampleEncryptionInfo,
                sampleBitrate,
                codecData,
                sampleData,
                fragmentUrl,
                durationNanos,
                fragmentHeapCheckerInfo,
                fragmentChunkIndex,
                isLastInFragment);
    }

    /**
     * Goes straight to the public constructor, so no copy of the metadata buffer is made and later
     * changes to it are seen by the descriptor.
     */
    public static SampleMetadata newSampleMetaDataWithRawEncryptionInfo(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleCodecDataLength,
            @Nonnull final ByteBuffer encryptionMetaData,
            final int encryptionMetadataLen,
            final int sampleBitrate,
            final byte [] codecData,
            final ByteBuffer sampleData,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        Preconditions.checkNotNull(encryptionMetaData, "encryptionMetaData");
        return new SampleMetadata (
                size,
                presentationTimeUs,
                flags,
                sampleType,
                sampleCodecDataLength,
                encryptionMetaData,
                encryptionMetadataLen,
                sampleBitrate,
                codecData,
                sampleData,
                fragmentUrl,
                durationNanos,
                fragmentHeapCheckerInfo,
                fragmentChunkIndex,
                isLastInFragment);
    }

    /**
     * Unencrypted sample with optional codec bytes and payload buffer; the zero-copy handler uses
     * it for both unencrypted samples and codec config.
     */
    public static SampleMetadata newSampleMetaData(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleBitrate,
            final byte [] codecData,
            final ByteBuffer sampleData,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        return newSampleMetaData(
                size,
                presentationTimeUs,
                flags,
                sampleType,
                0,
                null,
                sampleBitrate,
                codecData,
                sampleData,
                fragmentUrl,
                durationNanos,
                fragmentHeapCheckerInfo,
                fragmentChunkIndex,
                isLastInFragment);
    }

    /**
     * Deep-copies parsed encryption info so later changes to the caller's regions or
     * initialization vector cannot reach this descriptor. The vector is copied over its full array
     * length while the separate vector length passes through unchanged, so a 16-byte array with
     * length 8 yields a 16-byte copy still marked 8.
     */
    private static SampleMetadata newSampleMetaData(
            final int size,
            final long presentationTimeUs,
            final int flags,
            final SampleType sampleType,
            final int sampleCodecDataLength,
            final SampleEncryptionInfo sampleEncryptionInfo,
            final int sampleBitrate,
            final byte [] codecData,
            final ByteBuffer sampleData,
            @Nullable final URL fragmentUrl,
            final long durationNanos,
            @Nullable final FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
            final int fragmentChunkIndex,
            final boolean isLastInFragment) {

        final SampleEncryptionInfo sampleEncryptionInfoCopy;

        // Only the parsed form is copied; a null input yields a descriptor without parsed
        // encryption.
        if (sampleEncryptionInfo != null) {
            final EncryptedBufferRegion[] encryptedBufferRegionsCopy;
            final EncryptedBufferRegion [] encryptedBufferRegions = sampleEncryptionInfo.getEncryptedRegions();
            encryptedBufferRegionsCopy = new EncryptedBufferRegion[encryptedBufferRegions.length];
            // Two regions at offsets 0 and 128 become two new region objects with the same offsets
            // and lengths, sharing nothing with the source array.
            for (int i = 0; i < encryptedBufferRegions.length; i++) {
                encryptedBufferRegionsCopy[i] =
                        new EncryptedBufferRegion(encryptedBufferRegions[i].getOffset(), encryptedBufferRegions[i].getLength());
            }

            final byte [] initializationVector = sampleEncryptionInfo.getInitializationVector();
            final byte [] initializationVectorCopy = new byte[initializationVector.length];
            System.arraycopy(initializationVector, 0, initializationVectorCopy, 0, initializationVectorCopy.length);
            final int initializationVectorLength = sampleEncryptionInfo.getInitializationVectorLength();

            sampleEncryptionInfoCopy = new SampleEncryptionInfo(encryptedBufferRegionsCopy, initializationVectorCopy, initializationVectorLength);
        } else {
            sampleEncryptionInfoCopy = null;
        }

        return new SampleMetadata (
                size,
                presentationTimeUs,
                flags,
                sampleType,
                sampleCodecDataLength,
                sampleEncryptionInfoCopy,
                sampleBitrate,
                codecData,
                sampleData,
                fragmentUrl,
                durationNanos,
                fragmentHeapCheckerInfo,
                fragmentChunkIndex,
                isLastInFragment);
    }

    /**
     * For samples from the zero-copy handler this is the unaligned sample length; codec config
     * descriptors carry 0.
     */
    public int getSize() {
        return mSize;
    }

    public long getPresentationTimeUs() {
        return mPresentationTimeUs;
    }

    public int getFlags() {
        return mFlags;
    }

    @Nonnull
    public SampleType getSampleType() {
        return mSampleType;
    }

    /**
     * Null after clearSampledata or when no payload was given; from the zero-copy handler it may
     * be the holder's own buffer.
     */
    @Nullable
    public ByteBuffer getSampleData() {
        return mSampleData;
    }

    /**
     * Size, timestamp, flags, codec data length and parsed encryption info survive, so only the
     * getters for the cleared fields return null or 0 afterwards.
     */
    public void clearSampledata(){
        this.mSampleData = null;
        this.mCodecData = null;
        this.mEncryptionMetaData = null;
        this.mEncryptionMetadataLength = 0;
    }

    @Nullable
    public ByteBuffer getRawEncryptionMetaData() {
        return mEncryptionMetaData;
    }

    /**
     * 0 unless built with raw metadata and not yet cleared.
     */
    public int getRawEncryptionMetaDataLength() {
        return mEncryptionMetadataLength;
    }

    @Nullable
    public byte [] getCodecData() {
        return mCodecData;
    }

    /**
     * Kept through clearSampledata even though the codec bytes themselves are dropped.
     */
    public int getSampleCodecDataLength() {
        return mSampleCodecDataLength;
    }

    /**
     * Null with raw metadata or no encryption; otherwise a copy, not the caller's instance.
     */
    public SampleEncryptionInfo getSampleEncryptionInfo () {
        return mSampleEncryptionInfo;
    }

    public int getSampleBitrate() {
        return mSampleBitrate;
    }

    @Nullable
    public URL getFragmentUrl() {
        return mFragmentUrl;
    }

    public long getDurationNanos() {
        return mDurationNanos;
    }

    @Nullable
    public FragmentHeapCheckerInfo getFragmentHeapCheckerInfo() {
        return mFragmentHeapCheckerInfo;
    }

    public int getFragmentChunkIndex() {
        return mFragmentChunkIndex;
    }

    public boolean isLastInFragment() {
        return mIsLastInFragment;
    }

    /**
     * Lists the descriptive fields and codec bytes but leaves out the sample buffer and raw
     * metadata buffer.
     */
    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", mSampleType)
                .add("size", mSize)
                .add("bitrate", mSampleBitrate)
                .add("ptsUs", mPresentationTimeUs)
                .add("durationNanos", mDurationNanos)
                .add("fragmentIndex", mFragmentChunkIndex)
                .add("url", mFragmentUrl)
                .add("flags", mFlags)
                .add("codecData", mCodecData)
                .add("codecDataLen", mSampleCodecDataLength)
                .add("encryptionInfo", mSampleEncryptionInfo)
                .add("encryptionMetadataLen", mEncryptionMetadataLength)
                .toString();
    }
}
