/*
 * Maps the four X-Ray action kinds to their exact JSON strings. forValue does a linear,
 * case-sensitive search and returns null for any unmatched string.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum XRayActionType implements NamedEnum {
    ADD("xrayAddActionType"),
    HIDE("xrayHideActionType"),
    REMOVE("xrayRemoveActionType"),
    UPDATE("xrayUpdateActionType");

    private final String strValue;

    private XRayActionType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    static public XRayActionType forValue(final String value) {
        // Null input throws NullPointerException; only non-null unknown values reach the null
        // return.
        Preconditions.checkNotNull(value);
        for (final XRayActionType enumValue : XRayActionType.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
