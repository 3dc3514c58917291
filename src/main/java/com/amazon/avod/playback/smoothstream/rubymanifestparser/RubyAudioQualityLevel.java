/*
 * Holds the audio fields of one quality level, read from the native manifest parser through a
 * handle. newQualityLevelFromHandle makes four JNI calls that return arrays and maps array slots
 * to constructor arguments. The common fields go to RubyQualityLevel; the audio-only fields are
 * stored here and returned unchanged by the getters.
 */
package com.amazon.avod.playback.smoothstream.rubymanifestparser;

import com.amazon.avod.playback.smoothstream.AudioQualityLevel;

/**
 * Instances are immutable once built; nothing here keeps the native handle, so they do not depend
 * on native memory after construction.
 */
class RubyAudioQualityLevel extends RubyQualityLevel implements AudioQualityLevel {
    private final int mAudioTag;
    private final int mNumChannels;
    private final int mSampleRate;
    private final int mBitsPerSample;
    private final int mPackageSize;
    private final boolean mIsAtmos;

    /**
     * Use static method newQualityLevelFromHandle instead.
     */
    RubyAudioQualityLevel(final int index,
                          final int bitrate,
                          final String fourCC,
                          final String codecData,
                          final int nalUnitLengthField,
                          final int audioTag,
                          final int numChannels,
                          final int sampleRate,
                          final int bitsPerSample,
                          final int packageSize,
                          final boolean isAtmos) {
        super(index, bitrate, fourCC, codecData, nalUnitLengthField);
        mAudioTag = audioTag;
        mNumChannels = numChannels;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mPackageSize = packageSize;
        mIsAtmos = isAtmos;
    }

    /**
     * Slot mapping: common ints [0] index, [1] bitrate, [2] NAL unit length field; common strings
     * [0] FourCC, [1] codec data; audio ints [0] audio tag, [1] channels, [2] sample rate, [3]
     * bits per sample, [4] package size; booleans [0] Atmos. A shorter array than this throws
     * ArrayIndexOutOfBoundsException.
     */
    static RubyAudioQualityLevel newQualityLevelFromHandle(final long qualityLevelHandle,
                                                           final RubyManifestParserJni jni) {
        final int[] commonIntMetaData = jni.getQualityLevelIntMetaData(qualityLevelHandle);
        final String[] commonStrMetaData = jni.getQualityLevelStrMetaData(qualityLevelHandle);
        final int[] audioIntMetaData = jni.getAudioQualityLevelIntMetaData(qualityLevelHandle);
        final boolean[] audioBooleanMetaData = jni.getAudioQualityLevelBooleanMetadata(qualityLevelHandle);
        return new RubyAudioQualityLevel(
                commonIntMetaData[0], commonIntMetaData[1],
                commonStrMetaData[0], commonStrMetaData[1], commonIntMetaData[2],
                audioIntMetaData[0], audioIntMetaData[1], audioIntMetaData[2], audioIntMetaData[3],
                audioIntMetaData[4], audioBooleanMetaData[0]);
    }

    @Override
    public int getAudioTag() {
        return mAudioTag;
    }

    @Override
    public int getNumChannels() {
        return mNumChannels;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    @Override
    public int getPackageSize() {
        return mPackageSize;
    }

    @Override
    public boolean isAtmos() {
        return mIsAtmos;
    }
}
