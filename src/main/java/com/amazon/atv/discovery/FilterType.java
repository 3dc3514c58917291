/*
 * Maps each kind of query filter to the camel-case string used on the wire. getValue turns a
 * constant into its string, and forValue scans the constants to turn a string back into a
 * constant. For every defined constant the two are inverses, so each wire string must stay unique.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** FilterType is an enum that represents the different types of query filters that are supported. */
public enum FilterType implements NamedEnum {

    /** Filter with a single string value. */
    SINGLE_FILTER("singleFilter"),
    /** Filter with list of string value. */
    MULTI_FILTER("multiFilter");

    /**
     * Compared with equals in forValue, so matching is exact and case-sensitive.
     */
    private final String strValue;

    private FilterType(final String strValue) {
        this.strValue = strValue;
    }

    /** Get the string value for this enum. */
    public String getValue() {
        return this.strValue;
    }

    /**
     * Creates a new {@code FilterType} from a string representation, or returns null if the string cannot be matched to
     * a defined {@code FilterType}.
     *
     * @throws NullPointerException if the argument is null.
     */
    public static FilterType forValue(final String value) {
        // This matches the camel-case wire string, not the constant name. "multiFilter" gives
        // MULTI_FILTER, while "MULTI_FILTER" gives null.
        Preconditions.checkNotNull(value);
        // Linear scan over the constants. The first match is returned, so a duplicated strValue
        // would make the later constant unreachable.
        for (final FilterType i : FilterType.values()) {
            if (i.strValue.equals(value)) {
                return i;
            }
        }
        // An unmatched string, such as "singlefilter" with a lower-case f, gives null rather than
        // an exception, so callers must check for null.
        return null;
    }
}
