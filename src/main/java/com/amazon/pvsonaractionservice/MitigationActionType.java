/*
 * A closed set of mitigation action kinds, each paired with the exact string used for it in JSON,
 * plus a lookup from that string back to the constant.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum MitigationActionType implements NamedEnum {
    NoOp("NoOp"),
    UpdatedCDNInfo("UpdatedCDNInfo"),
    UxNotification("UxNotification"),
    UpdatedSettings("UpdatedSettings");

    private final String strValue;
    MitigationActionType(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive scan: forValue("NoOp") returns NoOp, forValue("noop") returns null,
     * and a null argument throws NullPointerException.
     */
    public static MitigationActionType forValue(String s) {
        Preconditions.checkNotNull(s);
        for (MitigationActionType m : values()) {
            if (m.strValue.equals(s)) {
                return m;
            }
        }

        return null;
    }


}
