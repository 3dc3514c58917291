package com.amazon.avod.playback.smoothstream;

/**
 * Representation of the Manifest for an adaptive streaming presentation.
 */
@Deprecated
public interface Manifest {

    /**
     * @return - The major version of the Manifest.
     */
    int getMajorVersion();

    /**
     * @return - The minor version of the Manifest.
     */
    int getMinorVersion();

    /**
     * @return - The duration of the presentation, in the time-scale as defined by the Manifest.
     */
    long getDuration();

    /**
     * @return - The number of timescale units in one second of presentation time.
     */
    long getTimeScale();

    /**
     * @return - The {@link ProtectionHeader}, representing protection
     * data for the presentation.
     */
    ProtectionHeader getProtectionHeader();

    /**
     * @return - The list of stream indices available in the manifest.
     */
    StreamIndex[] getAvailableStreams();
}
