package com.amazon.avod.playback.smoothstream;

/**
 * Representation of a quality level (in terms of bitrate) for audio tracks.
 */
@Deprecated
public interface AudioQualityLevel extends QualityLevel {
    /**
     * @return The audio tag associated with the audio QualityLevel.
     */
    int getAudioTag();

    /**
     * @return The number of bits in a sample.
     */
    int getBitsPerSample();

    /**
     * @return The number of audio channels
     */
    int getNumChannels();

    /**
     * @return The minimum number of bytes for an audio packet
     */
    int getPackageSize();

    /**
     * @return The number of samples in a second
     */
    int getSampleRate();

    /**
     * @return True if the audio QualityLevel is Dolby Atmos otherwise false.
     */
    boolean isAtmos();
}
