package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Each constant carries its wire string, which differs from the constant name. For example,
 * PLAYBACK_COMPACT is "PlaybackCompact".
 */
public enum Variant implements NamedEnum {
    COMPANION_NORMAL("CompanionNormal"),
    PLAYBACK_COMPACT("PlaybackCompact"),
    COMPANION_COMPACT("CompanionCompact"),
    PLAYBACK_NORMAL("PlaybackNormal");

    /**
     * String value for the enum
     */
    private final String strValue;

    private Variant(final String name) {
        strValue = name;
    }

    @Override @SuppressWarnings("checkstyle:abbreviationaswordinname")
    public String getValue() {
        return strValue;
    }

    /**
     * Return the Enum instance with the given name.
     *
     * @param val enum as a string
     * @return the matching enum or null if the string did not match
     */
    public static Variant forValue(final String val) {
        // A null argument throws NullPointerException. Matching is exact and case-sensitive, so
        // "playbackcompact" returns null.
        Preconditions.checkNotNull(val);
        for (Variant e : Variant.values()) {
            if (e.strValue.equals(val)) {
                return e;
            }
        }
        return null;
    }
}
