/*
 * Names the two directions, successor and predecessor, in which a continuously played title can
 * relate to another. Each is tied to a lowercase string that getValue returns and forValue
 * matches.
 */
package com.amazon.atv.featureconfig.fedrecs;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Enum to differentiate between Successor and Predecessor titles.
 */
public enum ContinuousPlayBackTitleType implements NamedEnum {
    SUCCESSOR("successor"),
    PREDECESSOR("predecessor");

    private final String strValue;

    private ContinuousPlayBackTitleType(final String strVal) {
        strValue = strVal;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Does a linear, case-sensitive match on the string value. "successor" gives SUCCESSOR,
     * "Successor" gives null, and a null argument throws NullPointerException from checkNotNull.
     */
    public static ContinuousPlayBackTitleType forValue(final String strVal) {
        Preconditions.checkNotNull(strVal);
        for (final ContinuousPlayBackTitleType title : ContinuousPlayBackTitleType.values()) {
            if (title.strValue.equals(strVal)) {
                return title;
            }
        }
        return null;
    }
}
