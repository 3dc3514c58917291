/*
 * Holds the fields shared by every quality level, copied from native metadata at construction. The
 * audio and video subclasses fill them through this constructor and add their own fields.
 */
package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.playback.smoothstream.QualityLevel;

/**
 * Immutable value holder; each getter returns the value given to the constructor.
 */
class RubyQualityLevel implements QualityLevel {
    private final int mIndex;
    private final int mBitrate;
    private final String mFourCC;
    private final String mCodecData;
    /**
     * Returned by getNalUnitlengthField, whose name uses a lowercase l.
     */
    private final int mNalUnitLengthField;

    /**
     * Constructed by subclasses from native metadata.
     */
    RubyQualityLevel(final int index,
                     final int bitrate,
                     final String fourCC,
                     final String codecData,
                     final int nalUnitLengthField) {
        mIndex = index;
        mBitrate = bitrate;
        mFourCC = fourCC;
        mCodecData = codecData;
        mNalUnitLengthField = nalUnitLengthField;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public int getBitrate() {
        return mBitrate;
    }

    @Override
    public String getFourCC() {
        return mFourCC;
    }

    @Override
    public String getCodecData() {
        return mCodecData;
    }

    @Override
    public int getNalUnitlengthField() {
        return mNalUnitLengthField;
    }
}
