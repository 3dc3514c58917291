package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Enumerated data type for item change */
@SuppressWarnings("all")
public enum ItemChangeType implements NamedEnum {
    /** Constant for item change AddItem */
    ADD_ITEM("AddItem"),
    /** Constant for item change RemoveItem */
    REMOVE_ITEM("RemoveItem");

    private final String strValue;

    ItemChangeType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Get ItemChangeType based on value from JSON
     * @param strValue
     * @return ItemChangeType
     */
    public static ItemChangeType forValue(final String strValue) {
        // A null value throws NullPointerException rather than returning null.
        Preconditions.checkNotNull(strValue);
        // Exact, case-sensitive match. An unknown string such as "addItem" yields null.
        for (ItemChangeType itemChangeType : ItemChangeType.values()) {
            if (itemChangeType.strValue.equals(strValue)) {
                return itemChangeType;
            }
        }
        return null;
    }
}
