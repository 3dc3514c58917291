/*
 * Pairs each layout section constant with the exact string used for it in JSON; getValue returns
 * that string and forValue maps a string back to its constant.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SectionType implements NamedEnum {

    TITLE_HEADER("titleHeader"),

    LEFT("left"),

    BOTTOM("bottom"),

    PAGE_NAVIGATION("pageNavigation"),

    GLOBAL_NAVIGATION("globalNavigation"),

    CENTER("center"),

    TITLE_CONTENT("titleContent"),

    TOP("top"),

    ORDERED_SECTION_1("ordered-section-1"),

    ORDERED_SECTION_3("ordered-section-3"),

    ORDERED_SECTION_2("ordered-section-2"),

    ORDERED_SECTION_5("ordered-section-5"),

    RIGHT("right"),

    ORDERED_SECTION_4("ordered-section-4"),

    EXTRAS("extras")

    ;

    private final String strValue;

    private SectionType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Linear, case-sensitive scan over values(); a null argument throws NullPointerException and
     * an unknown string such as "Left" returns null, so callers must handle null.
     */
    public static SectionType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final SectionType value : SectionType.values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }

        return null;
    }
}
