/*
 * Lists the two client kinds, each tied to the lowercase string used in JSON, and maps such a
 * string back to its constant.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ClientType implements NamedEnum { 
    DEVICE("device"),
    WEBSITE("website");

    private final String strValue;

    ClientType(final String strValue) {
        this.strValue =  strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Exact, case-sensitive scan: "Device" returns null, and a null argument throws
     * NullPointerException.
     */
    public static ClientType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (ClientType instance : ClientType.values()) {
            if (instance.getValue().equals(strValue)) {
                return instance;
            }
        }
        return null;
    }
}
