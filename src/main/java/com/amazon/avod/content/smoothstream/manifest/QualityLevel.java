package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.media.playback.util.CodecString;

import javax.annotation.Nullable;

/**
 * Quality level in manifest, currently one QualityLevel is binded to a single video encoding
 * (bitrate + framerate + resolution)
 */
public interface QualityLevel {

    /**
     * This is a default value for uninitialized int fields.
     */
    int INVALID_VALUE = -1;

    /**
     * @return Codec data indicated by the manifest
     */
    String getCodecData();

    /**
     * @return FourCC indicated by manifest
     */
    String getFourCC();

    /**
     * @return Frame of rate indicated by manifest
     */
    float getFrameRate();

    /**
     * @return Bitrate indicated by manifest QualityLevel
     */
    int getBitrate();

    /**
     * @return Information as parsed from the codec string
     */
    @Nullable
    CodecString getCodecString();

    /**
     * @return Maximum width indicated by the manifest, or -1
     * if it is not specified
     */
    default int getMaxWidth() {
        // Implementations that do not read a maximum width keep this, so callers treat
        // INVALID_VALUE as absent, not as a size.
        return INVALID_VALUE;
    }

    /**
     * @return Maximum height indicated by the manifest, or -1
     * if it is not specified
     */
    default int getMaxHeight() {
        // Implementations that do not read a maximum height keep this, so callers treat
        // INVALID_VALUE as absent.
        return INVALID_VALUE;
    }

    /**
     * @return NAL Unit length
     */
    int getNalUnitlengthField();

    /**
     * @return Time scale used for durations
     */
    long getTimeScale();
}
