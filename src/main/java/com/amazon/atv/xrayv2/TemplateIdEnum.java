/*
 * Names the template identifiers known to this package, each constant carrying the exact string
 * used for it in JSON. forValue maps a string back to its constant by a linear scan.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TemplateIdEnum implements NamedEnum {
    FEATURED_OFFERS_A("FEATURED_OFFERS_A"),
    TV_B("TV_B"),
    HERO_A("HERO_A"),
    TV_A("TV_A"),
    LIVE_A("LIVE_A"),
    MIXED_A("MIXED_A"),
    MOVIE_C("MOVIE_C"),
    MOVIE_A("MOVIE_A"),
    MOVIE_B("MOVIE_B");

    private final String strValue;

    TemplateIdEnum(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    public static TemplateIdEnum forValue(final String str) {
        // Matching is exact and case-sensitive: "TV_A" gives TV_A, but "tv_a" or any unknown
        // string gives null; a null argument throws NullPointerException.
        Preconditions.checkNotNull(str);

        for (TemplateIdEnum val : TemplateIdEnum.values()) {
            if (val.strValue.equals(str)) {
                return val;
            }
        }

        // No enum found
        return null;
    }
}
