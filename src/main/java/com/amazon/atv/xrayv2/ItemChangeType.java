/*
 * Maps the wire strings "AddItem" and "RemoveItem" to constants and back through getValue and
 * forValue.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ItemChangeType implements NamedEnum {
    ADD_ITEM("AddItem"),
    REMOVE_ITEM("RemoveItem"),;

    private final String strValue;

    private ItemChangeType(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Linear, case-sensitive scan; an unknown string returns null, while a null argument throws
     * NullPointerException.
     */
    public static ItemChangeType forValue(String strValue) {
        Preconditions.checkNotNull(strValue);

        for (final ItemChangeType val : ItemChangeType.values()) {
            if (val.strValue.equals(strValue)) {
                return val;
            }
        }

        return null;
    }
}
