package com.amazon.avod.playback.smoothstream;

/**
 * Representation of a quality level (in terms of bitrate) for a stream.
 */
@Deprecated
public interface QualityLevel {

    /**
     * @return The index position of the QualityLevel in the playlist.
     */
    @Deprecated
    int getIndex();

    /**
     * @return The FourCC value used to uniquely identify the QualityLevel.
     */
    String getFourCC();

    /**
     * @return The stream bitrate.
     */
    int getBitrate();

    /**
     * @return A string representing the CodecPrivateData for this StreamIndex Level, or its FourCC.
     */
    String getCodecData();

    /**
     * @return The size of the variable (Nal Data) Length field for this stream
     */
    int getNalUnitlengthField();

}
