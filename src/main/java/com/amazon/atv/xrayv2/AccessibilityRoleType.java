package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Possible accessibility roles for an item
 *
 */
public enum AccessibilityRoleType implements NamedEnum {
    /**
     * IMAGE
     */
IMAGE("image"),
    /**
     * TAB
     */
TAB("tab"),
    /**
     * LIST ITEM
     */
LIST_ITEM("list item"),
    /**
     * Button
     */
BUTTON("button"),
    /**
     * LINK
     */
LINK("link"),
    /**
     * HEADER
     */
HEADER("header");

    /**
     * Corresponding string value
     */
    private final String strValue;

    /**
     * Ctor
     * @param s String value
     */
    AccessibilityRoleType(final String s) {
        this.strValue = s;
    }

    /**
     * Returns the wire string, which differs from the constant name: LIST_ITEM gives "list item",
     * with a space.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Matches an enum to a string value.
     *
     * @param value string value from enum name
     * @return corresponding enum value for {@code value} or
     *         null if {@code value} is unrecognized
     */
    public static AccessibilityRoleType forValue(final String value) {
        // A null value throws NullPointerException. Matching is exact and case-sensitive, and an
        // unknown string returns null rather than throwing.
        Preconditions.checkNotNull(value);
        for (final AccessibilityRoleType enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }

}
