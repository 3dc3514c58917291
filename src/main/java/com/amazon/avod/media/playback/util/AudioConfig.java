package com.amazon.avod.media.playback.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 *  AudioConfig encapsulate audio configuration information that MediaCodec needs.
 */
public class AudioConfig extends CodecConfig {
    /**
     * Each upper bound is exclusive because the constructor checks require the value to be
     * strictly below it. For example, 255 channels are accepted and 256 are rejected.
     */
    private static final int MAX_SAMPLE_RATE = 10000000;
    private static final int MAX_CHANNEL_NUM = 256;
    private static final int MAX_BIT_RATE = 100000000;
    /** Audio sampling rate, in samples per second */
    private final int mSampleRate;
    /** The number of audio channels */
    private final int mChannels;
    /** Bits per second of encoded audio */
    private final int mBitRate;

    /**
     * Constructor
     * @param fourCC specifies the codec type.
     * @param sampleRate Audio sampling rate, in samples per second.
     * @param channels The number of audio channels.
     * @param bitRate Bits per second of encoded audio.
     */
    public AudioConfig(
            @Nonnull final String fourCC,
            final int sampleRate,
            final int channels,
            final int bitRate) {
        super(fourCC);
        // super(fourCC) runs first, so a bad fourCC fails before these checks. A value at or below
        // zero, or at or above its limit, throws IllegalArgumentException.
        Preconditions.checkArgument(sampleRate > 0 && sampleRate < MAX_SAMPLE_RATE);
        Preconditions.checkArgument(channels > 0 && channels < MAX_CHANNEL_NUM);
        Preconditions.checkArgument(bitRate > 0 && bitRate < MAX_BIT_RATE);
        mSampleRate = sampleRate;
        mChannels = channels;
        mBitRate = bitRate;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Uses getClass(), so a subclass prints under its own name.
        return MoreObjects.toStringHelper(getClass())
                .add("FourCC", getFourCC())
                .add("SampleRate", getSampleRate())
                .add("Channels", getChannels())
                .add("BitRate", getBitRate())
                .toString();
    }

    /**
     * Gets the sample rate of the config.
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Gets the channels of the config.
     */
    public int getChannels() {
        return mChannels;
    }

    /**
     * Gets the bit rate of the config.
     */
    public int getBitRate() {
        return mBitRate;
    }
}
