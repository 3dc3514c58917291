package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The streaming technology of content, carried by its exact string value. forValue returns null
 * for anything outside this list.
 */
public enum StreamingTechnology implements NamedEnum {
    /** MP4 streaming technology. */
    MP4("MP4"),
    /** Windows Media Video streaming technology. */
    WMV("WMV"),
    /** MPEG-PS streaming technology. */
    MPEGPS("MPEGPS"),
    /** Smooth Streaming technology. */
    SmoothStreaming("SmoothStreaming"),
    /** MPEG Transport Stream technology. */
    MPEGTS("MPEGTS"),
    /** DASH streaming technology */
    DASH("DASH"),
    /** HLS streaming technology. */
    HLS("HLS");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private StreamingTechnology(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Return a String that represents the name of this NamedEnum.
     *
     * @return a String that represents the name of this NamedEnum.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Return the enum value specified by the given name.
     *
     * @param value to retrieve. Cannot be
     *     null.
     * @return null if not found.
     */
    public static StreamingTechnology forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null.
        Preconditions.checkNotNull(value);
        for (StreamingTechnology rc : values()) {
            // The match is exact and case-sensitive, so "Dash" or "mp4" find nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
