/*
 * Lists three link action kinds, each tied to its JSON string, and maps a string back to its
 * constant.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum LinkActionType implements NamedEnum {
    SECONDARY("SECONDARY"),
    PRIMARY("PRIMARY"),
    TERTIARY("TERTIARY");
    
    private final String strValue;

    private LinkActionType(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Rejects a null string, compares case-sensitively against each constant, and returns null
     * when nothing matches.
     */
    public static LinkActionType forValue(String str) {
        Preconditions.checkNotNull(str);
        for (LinkActionType linkActionType : values()) {
            if (linkActionType.strValue.equals(str)) {
                return linkActionType;
            }
        }
        return null;
    }
}
