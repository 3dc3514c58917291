/*
 * Mutable holder that carries one media sample and its metadata, and is meant to be refilled
 * rather than recreated. setSample overwrites every field except the encryption info. That field
 * is set on its own through setEncryptionInfo, so it survives refills until replaced.
 * releaseSample drops only the data buffer and size, leaving the timing, type and fragment fields
 * of the previous sample in place.
 */
package com.amazon.avod.playback.sampling;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SampleHolder {

    /**
     * The buffer is held by reference as given; the sample length is tracked separately in mSize.
     */
    private ByteBuffer mData;
    private int mSize;
    private long mDecodeTime;
    private long mPresentationTime;
    private long mAvSyncOffsetInNanoseconds;
    private long mDuration;
    private int mBitrate;
    private boolean mIsLastInStream;
    private boolean mIsLastInFragment;
    private SampleType mType;
    private SampleCodecData mCodecData;
    private SampleEncryptionInfo mEncryptionInfo;
    private boolean mNeedsBacking;
    private URL mFragmentUrl;
    /**
     * Null when the caller supplies no heap checker.
     */
    @Nullable private FragmentHeapCheckerInfo mFragmentHeapCheckerInfo;
    private int mFragmentChunkIndex;

    public ByteBuffer getData() {
        return mData;
    }

    public int getSize() {
        return mSize;
    }

    public long getDecodeTime() {
        return mDecodeTime;
    }

    public long getPresentationTime() {
        return mPresentationTime;
    }

    public long getAvSyncOffsetInNanoseconds() {
        return mAvSyncOffsetInNanoseconds;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean getNeedsBacking() {
        return mNeedsBacking;
    }

    @Nullable
    public URL getFragmentUrl() {
        return mFragmentUrl;
    }

    public SampleEncryptionInfo getEncryptionInfo() {
        return mEncryptionInfo;
    }

    public void setEncryptionInfo(final SampleEncryptionInfo sampleEncryptionInfo) {
        mEncryptionInfo = sampleEncryptionInfo;
    }

    public boolean getIsLastInStream() {
        return mIsLastInStream;
    }

    public boolean getIsLastinFragment() {
        return mIsLastInFragment;
    }

    public SampleCodecData getCodecData() {
        return mCodecData;
    }

    public SampleType getType() {
        return mType;
    }

    public int getBitrate() {
        return mBitrate;
    }

    /**
     * Nulls the buffer and zeroes the size so the holder stops referencing the sample bytes; all
     * other fields keep their last values.
     */
    public void releaseSample() {
        mData = null;
        mSize = 0;
    }

    /**
     * Same as the full overload with an A/V sync offset of 0, so a refill through this form clears
     * any offset left from the previous sample.
     */
    public void setSample(@Nonnull final ByteBuffer data, final int sampleSize, final long decodeTime,
                          final long presentationTimeUs, final long durationUs, final boolean isLastInStream,
                          final boolean isLastInFragment,
                          final SampleCodecData codecData, final int bitrate, final SampleType type, final boolean needsBacking,
                          @Nullable final URL fragmentUrl,
                          @Nullable FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
                          final int fragmentChunkIndex) {
        setSample(data, sampleSize, decodeTime, presentationTimeUs, durationUs, 0L, isLastInStream, isLastInFragment,
                codecData, bitrate, type, needsBacking, fragmentUrl, fragmentHeapCheckerInfo, fragmentChunkIndex);
    }

    public void setSample(@Nonnull final ByteBuffer data, final int sampleSize, final long decodeTime,
                          final long presentationTimeUs, final long durationUs, final long avSyncOffsetInNanoseconds, final boolean isLastInStream,
                          final boolean isLastInFragment,
                          final SampleCodecData codecData, final int bitrate, final SampleType type, final boolean needsBacking,
                          @Nullable final URL fragmentUrl,
                          @Nullable FragmentHeapCheckerInfo fragmentHeapCheckerInfo,
                          final int fragmentChunkIndex) {
        // Every parameter is stored as passed, without validation; mEncryptionInfo is not among
        // them and keeps its prior value.
        mData = data;
        mSize = sampleSize;
        mDecodeTime = decodeTime;
        mPresentationTime = presentationTimeUs;
        mDuration = durationUs;
        mAvSyncOffsetInNanoseconds = avSyncOffsetInNanoseconds;
        mIsLastInStream = isLastInStream;
        mIsLastInFragment = isLastInFragment;
        mBitrate = bitrate;
        mType = type;
        mCodecData = codecData;
        mNeedsBacking = needsBacking;
        mFragmentUrl = fragmentUrl;
        mFragmentHeapCheckerInfo = fragmentHeapCheckerInfo;
        mFragmentChunkIndex = fragmentChunkIndex;
    }

    @Override
    public String toString() {
        // Omits the data buffer, size, end-of-stream and end-of-fragment flags, the backing flag,
        // heap checker and chunk index; codecData prints as the hex of its raw bytes and
        // encryptionInfo through its own toString.
        return String.format(
                Locale.US, "{type=%s bitrate=%s codecData=%s decodeTime=%s duration=%s presentationTime=%s"
                + " encryptionInfo=%s avSyncOffsetInNanoseconds=%s fragmentUri=%s}",
                mType, mBitrate, mCodecData, mDecodeTime, mDuration, mPresentationTime, mEncryptionInfo,
                mAvSyncOffsetInNanoseconds, mFragmentUrl);
    }

    @Nullable
    public FragmentHeapCheckerInfo getFragmentHeapCheckerInfo() {
        return mFragmentHeapCheckerInfo;
    }

    public int getFragmentChunkIndex() {
        return mFragmentChunkIndex;
    }
}
