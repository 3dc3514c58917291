/*
 * Lists the thermal states, each paired with the lowercase string that stands for it in JSON, and
 * maps such a string back to its constant.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ThermalStatus implements NamedEnum {
    THERMAL_STATUS_LIGHT("light"),
    THERMAL_STATUS_MODERATE("moderate"),
    THERMAL_STATUS_NONE("none"),
    THERMAL_STATUS_SEVERE("severe"),
    THERMAL_STATUS_EMERGENCY("emergency"),
    THERMAL_STATUS_SHUTDOWN("shutdown"),
    THERMAL_STATUS_CRITICAL("critical");
    
    private final String strValue;

    private ThermalStatus(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans the constants for an exact, case-sensitive match and returns null when none matches; a
     * null argument throws NullPointerException.
     */
    public static ThermalStatus forValue(String value) {
        Preconditions.checkNotNull(value);
        for (ThermalStatus item : ThermalStatus.values()) {
            if (item.strValue.equals(value)) {
                return item;
            }
        }
        return null;
    }
}
