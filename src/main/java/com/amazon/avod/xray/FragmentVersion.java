package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Enumerated data type for fragment version */
@SuppressWarnings("all")
public enum FragmentVersion implements NamedEnum {
    /** Constant for fragment version Legacy */
    LEGACY("Legacy"),
    /** Constant for fragment version LiveExplore */
    LIVE_EXPLORE("LiveExplore"),
    /** Constant for fragment version Swift */
    SWIFT("Swift"),
    /** Constant for fragment version LiveSwift */
    LIVE_SWIFT("LiveSwift");

    private final String strValue;

    FragmentVersion(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Get FragmentVersion based on value from JSON
     * @param strValue
     * @return FragmentVersion
     */
    public static FragmentVersion forValue(final String strValue) {
        // A null value throws NullPointerException here instead of returning null.
        Preconditions.checkNotNull(strValue);
        // Matching is exact and case-sensitive. Any other string, such as "swift", returns null,
        // which callers must handle.
        for (FragmentVersion fragmentVersion : FragmentVersion.values()) {
            if (fragmentVersion.strValue.equals(strValue)) {
                return fragmentVersion;
            }
        }
        return null;
    }
}
