/*
 * Lists the kinds of discovery action and their wire strings. getValue gives the string used in
 * JSON, and forValue turns a string back into a constant, with null for anything unknown.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Possible types of actions.
 *
 */
public enum ActionType implements NamedEnum {
    /**
     * Polling
     */
POLLING("polling"),
    /**
     * Navigational
     */
NAVIGATIONAL("navigational"),
    /**
     * Collection Items Refresh
     */
COLLECTION_REFRESH("collectionItemsRefresh"),
    /**
     * Remove
     */
REMOVE("remove"),
    /**
     * Pagination
     */
PAGINATION("pagination"),
    /**
     * Change
     */
CHANGE("change");

    /**
     * Corresponding string value
     */
    private final String strValue;

    /**
     * Ctor
     * @param s String value
     */
    ActionType(final String s) {
        // Stored once per constant; getValue and forValue both use this field, never name().
        this.strValue = s;
    }

    /**
     * Returns the wire string, which may differ from the constant name: COLLECTION_REFRESH gives
     * "collectionItemsRefresh".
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
    public static ActionType forValue(final String value) {
        // A null value throws NullPointerException. Matching is exact and case-sensitive, and an
        // unknown string returns null rather than throwing.
        Preconditions.checkNotNull(value);
        // values() returns a fresh copy of the six constants on each call, and the scan returns
        // the first exact match.
        for (final ActionType enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        // Callers must handle null, because an unknown action type string does not throw here.
        return null;
    }

}
