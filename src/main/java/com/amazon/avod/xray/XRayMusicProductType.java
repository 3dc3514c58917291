/*
 * Maps each music product type to its exact JSON string and back; the reverse lookup returns null
 * for any string it doesn't know.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum XRayMusicProductType implements NamedEnum {
    ALBUM("Album"),
    TRACK("Track");

    private final String strValue;
    private XRayMusicProductType(String strValue) { this.strValue = strValue; }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /** @return null if unrecognized */
    @Nullable
    public static XRayMusicProductType forValue(@Nonnull String value) {
        // A null argument throws NullPointerException here rather than being treated as
        // unrecognized.
        Preconditions.checkNotNull(value);

        // A linear scan with a case-sensitive exact match: forValue("Album") gives ALBUM, but
        // forValue("album") gives null.
        for (XRayMusicProductType enumObj : values()) {
            if (enumObj.strValue.equals(value)) {
                return enumObj;
            }
        }

        return null;
    }
}
