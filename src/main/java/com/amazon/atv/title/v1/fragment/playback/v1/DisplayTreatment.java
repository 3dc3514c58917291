package com.amazon.atv.title.v1.fragment.playback.v1;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The display treatments a playback option can have.
 **/
public enum DisplayTreatment implements NamedEnum {
    /**
     * UHD treatment
     **/
    UHD("UHD"),
    /**
     * SD treatment
     **/
    SD("SD"),
    /**
     * Prime treatment
     **/
    PRIME("PRIME"),
    /**
     * Rental treatment
     **/
    RENTAL("RENTAL"),
    /**
     * HD treatment
     **/
    HD("HD"),
    /**
     * Purchase treatment
     **/
    PURCHASE("PURCHASE"),
    ;

    private final String strValue;

    DisplayTreatment(final String value)
    {
        strValue = value;
    }

    /**
     * @return the name of the enumeration
     */
    @Override
    public String getValue()
    {
        return strValue;
    }

    /**
     * @return the enumeration that corresponds to the String passed in, or null if none matches
     */
    public static DisplayTreatment forValue(final String enumName)
    {
        // A null argument fails here with a NullPointerException. An unmatched string returns null
        // instead of throwing, so callers must handle that. Matching is exact and case-sensitive
        // against the wire value.
        Preconditions.checkNotNull(enumName);
        for (final DisplayTreatment token : DisplayTreatment.values()) {
            if (token.strValue.equals(enumName)) {
                return token;
            }
        }
        return null;
    }
}
