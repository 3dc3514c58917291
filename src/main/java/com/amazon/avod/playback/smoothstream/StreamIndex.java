package com.amazon.avod.playback.smoothstream;

/**
 * Representation of one stream (audio, video or text) of a smooth streaming manifest: its quality levels and the
 * chunks it is split into.
 */
@Deprecated
public interface StreamIndex {

    /**
     * @return The language of the stream, if given.
     */
    String getLanguage();

    /**
     * @return The name of the stream.
     */
    String getName();

    /**
     * @return The url template of the stream's chunks.
     */
    String getUrl();

    /**
     * @return The type of the stream, e.g. "video" or "audio".
     */
    String getType();

    /**
     * @return The chunks of the stream, in presentation order.
     */
    Chunk[] getChunks();

    /**
     * @return The quality levels the stream is available in.
     */
    QualityLevel[] getQualityLevels();

    /**
     * @return The time scale of the stream's chunk times and durations, in units per second.
     */
    long getTimeScale();

    /**
     * @return The display aspect ratio of the stream.
     */
    double getDisplayAspectRatio();
}
