/*
 * Maps each connection kind to a lowercase string. getValue returns that string, and forValue
 * looks up the constant for a string by an exact, case-sensitive match.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ConnectionType implements NamedEnum {
    CELLULAR("cellular"),
    NONE("none"),
    WIFI("wifi");
    
    private final String strValue;

    private ConnectionType(String str) {
        this.strValue = str;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans all constants in order. A null argument throws NullPointerException, and an unmatched
     * string such as "WIFI" returns null instead of throwing.
     */
    public static ConnectionType forValue(String str) {
        Preconditions.checkNotNull(str);
        for (ConnectionType connectionType : values()) {
            if (connectionType.strValue.equals(str)) {
                return connectionType;
            }
        }
        return null;
    }
}
