/*
 * Lists the two card full view heights, each paired with the exact string used to look it up.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Enum with all Card Full View Height Variants.
 */
public enum CardFullViewHeightVariants implements NamedEnum {
    REDUCED("REDUCED"),
    STANDARD("STANDARD");

    private final String strValue;

    private CardFullViewHeightVariants(final String value) {
        strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Looks for a case-sensitive exact match: "REDUCED" gives REDUCED, "reduced" gives null. A
     * null argument fails checkNotNull.
     */
    public static CardFullViewHeightVariants forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);

        for (CardFullViewHeightVariants element : CardFullViewHeightVariants.values()) {
            if (element.getValue().equals(strValue)) {
                return element;
            }
        }
        return null; // unknown value!
    }

}
