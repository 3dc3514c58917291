/*
 * Wraps a raw SmoothStreaming quality level, adding a position index and a timescale. Bitrate,
 * FourCC, codec data and NAL length are delegated to the raw object, while the codec string and
 * frame rate are fixed at null and 0. Equality and hashing combine the raw level, the index and
 * the timescale, so two wrappers of the same raw level at different indices are not equal.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.media.playback.util.CodecString;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Wrapper around the SmoothStreaming QualityLevel object to add index and timescale values. */
public class SmoothStreamQualityLevel implements QualityLevel {
    @Nonnull
    private final com.amazon.avod.playback.smoothstream.QualityLevel mLevel;
    private final int mIndex;
    private final long mTimescale;
    @Nonnull
    private final String mStringRepresentation;

    public SmoothStreamQualityLevel(
            @Nonnull final com.amazon.avod.playback.smoothstream.QualityLevel level,
            final int index, final long timescale) {
        mLevel = level;
        mIndex = index;
        mTimescale = timescale;
        // Built once with Locale.US so the bitrate digits stay ASCII under any device locale. A
        // level with FourCC "AVC1" and bitrate 3000000 gives "AVC1@3000000".
        mStringRepresentation =  String.format(Locale.US, "%s@%d", level.getFourCC(), level.getBitrate());
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public long getTimeScale() {
        return mTimescale;
    }

    @Override
    public int getBitrate() {
        return mLevel.getBitrate();
    }

    @Override
    public String getFourCC() {
        return mLevel.getFourCC();
    }

    @Override
    public String getCodecData() {
        return mLevel.getCodecData();
    }

    @Override
    public int getNalUnitlengthField() {
        return mLevel.getNalUnitlengthField();
    }

    @Override
    public String toString() {
        return mStringRepresentation;
    }

    @Override
    @Nullable
    public CodecString getCodecString() {
        return null;
    }

    @Override
    public float getFrameRate() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;

        // Comparing getClass instead of using instanceof keeps equality symmetric when subclasses
        // exist.
        if (o == null || getClass() != o.getClass())
            return false;

        final SmoothStreamQualityLevel qualityLevel = (SmoothStreamQualityLevel)o;

        if (getIndex() != qualityLevel.getIndex())
            return false;

        if (mTimescale != qualityLevel.mTimescale)
            return false;

        return mLevel.equals(qualityLevel.mLevel);
    }

    @Override
    public int hashCode() {
        int result = mLevel.hashCode();
        result = 31 * result + getIndex();
        // Folds the 64-bit timescale into an int by XORing its high and low halves, the same way
        // Long.hashCode does, so every field compared in equals feeds the hash.
        result = 31 * result + (int)(mTimescale ^ (mTimescale >>> 32));
        return result;
    }

}
