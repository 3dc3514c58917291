package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Action type of an X-Ray link.
 */
@SuppressWarnings("serial")
public enum LinkActionType implements NamedEnum {
	/**
	 * Declaration order is SECONDARY, PRIMARY, TERTIARY, so ordinal() and values() follow that
	 * order rather than rank.
	 */
	SECONDARY("SECONDARY"),
    PRIMARY("PRIMARY"),
    TERTIARY("TERTIARY");

    private final String strValue;

    /**
     * @param s Value of the enum as a string.
     */
    private LinkActionType(@Nonnull final String s) {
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
    public static LinkActionType forValue(@Nonnull final String s) {
        // Reject null explicitly before matching.
        Preconditions.checkNotNull(s);
        
        // This is a case-sensitive linear match over values(). Any unknown string, including
        // "primary", returns null rather than throwing.
        for (final LinkActionType e : LinkActionType.values()) {
            if (e.strValue.equals(s)) {
                return e;
            }
        }
            
        return null;
    }
}
