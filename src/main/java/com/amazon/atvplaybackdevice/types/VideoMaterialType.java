package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Types of Video Materials */
public enum VideoMaterialType implements NamedEnum {
    /**
     * Its wire string is "ValueAdded", matched exactly by forValue.
     */
    ValueAdded("ValueAdded"),
    /*
     * If Promo is requested in the request, the primary video
     * information and the title information of the first promotion
     * bundle will be returned. In cases where no promotion bundles are
     * available, an exception will be thrown.
     */
    Promo("Promo"),
    /**
     * Its wire string is "External", matched exactly by forValue.
     */
    External("External"),
    /**
     * If VideoRoll is requested in the request, the primary video information and the title information of the first
     * promotion bundle will be returned. In cases where no promotion bundles are available, an exception will be
     * thrown.
     */
    VideoRoll("VideoRoll"),
    /** Feature video for the title. Default Value for the non-promo, non-ad, non-trailer playback request. */
    Feature("Feature"),
    /** Trailer for the known title */
    Trailer("Trailer"),
    /** Live streaming material */
    LiveStreaming("LiveStreaming");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private VideoMaterialType(final String strValue) {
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
    public static VideoMaterialType forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null and does not
        // fall back to Feature.
        Preconditions.checkNotNull(value);
        for (VideoMaterialType rc : values()) {
            // The match is exact and case-sensitive, so "feature" or "Live Streaming" find
            // nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
