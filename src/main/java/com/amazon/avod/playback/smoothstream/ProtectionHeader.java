package com.amazon.avod.playback.smoothstream;

/**
 * Representation of the protection data for an adaptive streaming presentation.
 */
@Deprecated
public interface ProtectionHeader {
    /**
     * @return - A String representing the system ID for the protection header.
     */
    String getSystemID();

    /**
     * @return - A String representing the associated encoded protection data.
     */
    String getEncodedProtectionData();
}
