package com.amazon.atv.parentalcontrols;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Browse type for parental control requests.
 */
public enum BrowseType implements NamedEnum {
    /**
     * Filter content shown in browse.
     */
    BROWSE("browse"),

    /**
     * Filter content shown in categories.
     */
    CATEGORY_STRUCTURE("categoryStructure"),

    /**
     * Filter content shown in similarities.
     */
    SIMILARITIES("similarities"),

    /**
     * Filter content shown in search results.
     */
    SEARCH("search"),

    /**
     * Filter content shown in recommendations.
     */
    RECOMMENDATIONS("recommendations"),;

    private final String strValue;

    private BrowseType(String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Matching is exact and case-sensitive on the wire string, e.g. "categoryStructure" gives
     * CATEGORY_STRUCTURE. An unknown string returns null, and a null argument throws
     * NullPointerException.
     */
    public static BrowseType forValue(String value) {
        Preconditions.checkNotNull(value);

        for (BrowseType enumVal : BrowseType.values()) {
            if (enumVal.strValue.equals(value)) {
                return enumVal;
            }
        }
        return null;
    }
}
