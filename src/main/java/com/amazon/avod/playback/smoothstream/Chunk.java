package com.amazon.avod.playback.smoothstream;

/**
 * Representation of a chunk of video data in an adaptive streaming presentation.
 */
@Deprecated
public interface Chunk {

    /**
     * @return The duration in time-scale as defined by the Manifest that this chunk is associated with.
     */
    long getDuration();

    /**
     * @return The start time of this chunk, in the time-scale as defined by the Manifest.
     */
    long getTimeStamp();

}
