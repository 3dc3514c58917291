package com.amazon.avod.content.smoothstream;

/**
 * Chooses how the starting audio bitrate is picked; each constant names its own source.
 */
public enum StartAudioBitrateSelectionMode {
    /**
     * This will set the starting audio bit rate to a preferred rate based on stream format and capabilities
     * of the device.
     */
    AUDIO_FORMAT_BASED,
    /**
     * This will return a fixed value to determine the starting bit rate.
     */
    FIXED,
    /**
     * This will set starting bit rate to a preferred based on history of bandwidth usage.
     */
    NETWORK_HISTORY_BASED

}
