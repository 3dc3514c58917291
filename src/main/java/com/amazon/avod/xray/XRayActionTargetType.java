/*
 * Maps the two action target kinds to their exact JSON strings. forValue does a linear,
 * case-sensitive search and returns null for unknown strings.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum XRayActionTargetType implements NamedEnum {
    ITEM("xrayItemTargetType"),
    WIDGET("xrayWidgetTargetType");

    private final String strValue;

    private XRayActionTargetType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    static public XRayActionTargetType forValue(final String value) {
        // Null input throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(value);
        for (final XRayActionTargetType enumValue : XRayActionTargetType.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
