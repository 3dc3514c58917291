/*
 * Lists the order actions, each mapped to its wire string by getValue and mapped back by forValue.
 */
package com.amazon.atv.purchase.activity;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum OrderAction implements NamedEnum {
    POLL("POLL"),
    ERROR("ERROR"),
    AUTH_AND_POLL("AUTH_AND_POLL"),
    OK("OK");

    private final String strValue;
    
    OrderAction(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Matching is exact and case-sensitive, so "ok" returns null while "OK" returns OK; a null
     * argument throws.
     */
    public static OrderAction forValue(String value) {
        Preconditions.checkNotNull(value);
        for (OrderAction t : OrderAction.values()) {
            if (t.strValue.equals(value)) {
                return t;
            }
        }
        return null;
    }
}
