/*
 * Maps three constants to fixed strings. getValue returns a constant's string, and forValue looks
 * a constant up from its string.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum XrayActorDetailV3TabType implements NamedEnum {
    ACTOR_BIOGRAPGHY("biographyTab"),
    ACTOR_KNOWN_FOR("knownForTab"),
    ACTOR_PHOTOS("actorPhotosTabV3");

    private final String strValue;

    private XrayActorDetailV3TabType(final String value) {
        strValue = value;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }
    
    /**
     * Scans every constant for an exact, case-sensitive match, so "knownForTab" gives
     * ACTOR_KNOWN_FOR and any other string gives null. A null argument throws NullPointerException
     * from the Guava check.
     */
    @Nullable
    public static XrayActorDetailV3TabType forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (XrayActorDetailV3TabType e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
