package com.amazon.avod.content.smoothstream.quality;

/**
 * Streaming state reported to the bitrate selector.
 */
public enum StreamingState {
    /**
     * May also be null in StreamingBitrateSelectionState when no state was given.
     */
    STARTING,
    SEEKING,
    NORMAL
}
