/*
 * Maps each widget kind to the exact string used for it in JSON. forValue searches the constants
 * for a case-sensitive match and returns null when no constant matches.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum WidgetType implements NamedEnum {
    TIME_INDEXED_COLLECTION("timeIndexedCollection"),
    XRAY_FLOATABLE_WIDGET("xrayFloatableWidget"),
    XRAY_TAB("xrayTab"),
    TIME_INDEXED_WIDGET_GROUP("timeIndexedWidgetGroup");

    private final String strValue;

    private WidgetType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    static public WidgetType forValue(final String value) {
        // A null argument throws NullPointerException; an unknown string falls through to the null
        // return below.
        Preconditions.checkNotNull(value);
        for (final WidgetType enumValue : WidgetType.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
