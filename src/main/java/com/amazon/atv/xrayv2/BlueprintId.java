/*
 * Lists the blueprint identifiers, each with a string equal to its constant name, and maps such a
 * string back to its constant with forValue.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum BlueprintId implements NamedEnum {
    EMPTY_CUSTOMER_LIST("EMPTY_CUSTOMER_LIST"),
    SEARCH_MESSAGE("SEARCH_MESSAGE"),
    GRID("GRID"),
    CHANNEL_BANNER("CHANNEL_BANNER"),
    ADS_CAROUSEL("ADS_CAROUSEL"),
    SPELL_CORRECTED_SEARCH_MESSAGE("SPELL_CORRECTED_SEARCH_MESSAGE"),
    VERTICAL_LIST("VERTICAL_LIST"),
    CAROUSEL("CAROUSEL"),
    TEXT_LINK("TEXT_LINK"),
    IMAGE_LINK("IMAGE_LINK"),
    SHOWCASE_HEADER("SHOWCASE_HEADER"),
    ESCAPE_HATCH_MESSAGE("ESCAPE_HATCH_MESSAGE"),
    HERO_CAROUSEL("HERO_CAROUSEL"),
    NO_RESULTS_SEARCH_MESSAGE("NO_RESULTS_SEARCH_MESSAGE"),
    BANNER_CAROUSEL("BANNER_CAROUSEL"),
    IMAGE_TEXT_LINK("IMAGE_TEXT_LINK")
    ;
    /**
     * The string returned by getValue for the NamedEnum contract.
     */
    private final String strValue;
    BlueprintId(final String strValue) {
        this.strValue = strValue;
    }
    @Override
    public String getValue() {
        return this.strValue;
    }
    /**
     * for getting predefined enum out of string
     */
    public static BlueprintId forValue(final String v) {
        Preconditions.checkNotNull(v);
        // Scans values() comparing case-sensitively: forValue("GRID") returns GRID, while
        // forValue("grid") or any unknown string returns null instead of throwing; a null argument
        // throws NullPointerException.
        for (final BlueprintId curr : BlueprintId.values()) {
            if (curr.strValue.equals(v)) {
                return curr;
            }
        }
        return null;
    }
}
