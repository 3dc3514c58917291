/*
 * Lists the error action handler kinds, each paired with the exact wire string that getValue
 * returns and forValue maps back.
 */
package com.amazon.atv.purchase.activity;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ErrorActionHandler implements NamedEnum {
    MSG("MSG"),
    ADD_PAYMENT_INSTRUMENT("ADD_PAYMENT_INSTRUMENT"),
    SELECT_PAYMENT_INSTRUMENT("SELECT_PAYMENT_INSTRUMENT"),
    CHANGE_PAYMENT_INSTRUMENT("CHANGE_PAYMENT_INSTRUMENT");

    private final String strValue;
    
    ErrorActionHandler(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * A case-sensitive linear scan: an unknown string returns null, while a null argument throws
     * NullPointerException from checkNotNull.
     */
    public static ErrorActionHandler forValue(String value) {
        Preconditions.checkNotNull(value);
        for (ErrorActionHandler t : ErrorActionHandler.values()) {
            if (t.strValue.equals(value)) {
                return t;
            }
        }
        return null;
    }
}
