package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Status of an X-Ray limitation.
 */
@SuppressWarnings("serial")
public enum LimitationStatus implements NamedEnum {
	/**
	 * The wire strings here equal the constant names. forValue matches on these strings, not on
	 * name(), so reordering constants changes nothing on the wire.
	 */
	ALMOSTBREACHED("ALMOSTBREACHED"),
    NOTBREACHED("NOTBREACHED"),
    BREACHED("BREACHED");

    private final String strValue;

    /**
     * @param s Value of the enum as a string.
     */
    private LimitationStatus(@Nonnull final String s) {
        strValue = s;
    }

    /**
     * @return Returns Value of the enum as a string.
     */
    @Nonnull
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * @param s Value of the enum.
     * @return Returns the enum for the given string, or null if none matches.
     */
    @Nullable
    public static LimitationStatus forValue(@Nonnull final String s) {
        // Reject null explicitly before matching.
        Preconditions.checkNotNull(s);
        
        // The match is exact and case-sensitive, so "breached" returns null. A null argument
        // throws NullPointerException before the loop.
        for (final LimitationStatus e : LimitationStatus.values()) {
            if (e.strValue.equals(s)) {
                return e;
            }
        }
            
        return null;
    }
}
