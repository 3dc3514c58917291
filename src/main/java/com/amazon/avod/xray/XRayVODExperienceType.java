package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** XRay VOD Experience Type */
public enum XRayVODExperienceType implements NamedEnum {
    /**
     * The wire strings equal the constant names, but lookups should still go through forValue.
     */
    UXRD("UXRD"),
    LEGACY("LEGACY"),
    REIGN("REIGN"),
    ROVER("ROVER");

    private final String strValue;

    XRayVODExperienceType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /**
     * Returns XRayVODExperienceType object of type corresponding to the given string.  This returns
     * null if the value represented by given string is not found/recognized, so unknown values
     * are tolerated.
     *
     * @param strValue XRayVODExperienceType string
     * @return XRayVODExperienceType object
     */
    @Nullable
    public static XRayVODExperienceType forValue(@Nonnull String strValue) {
        // A null argument throws NullPointerException here.
        Preconditions.checkNotNull(strValue);
        // Linear, case-sensitive exact match. "uxrd" returns null, not UXRD.
        for (XRayVODExperienceType vodExperienceType : XRayVODExperienceType.values()) {
            if (vodExperienceType.strValue.equals(strValue)) {
                return vodExperienceType;
            }
        }
        return null;
    }
}
