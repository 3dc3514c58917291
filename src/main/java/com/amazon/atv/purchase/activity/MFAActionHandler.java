/*
 * Names the two MFA handler kinds, each carrying a wire string equal to its constant name.
 */
package com.amazon.atv.purchase.activity;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum MFAActionHandler implements NamedEnum {
    IN_APP("IN_APP"),
    OUT_OF_BAND("OUT_OF_BAND");

    private final String strValue;
    
    MFAActionHandler(final String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Unrecognised text returns null rather than throwing; only a null argument throws.
     */
    public static MFAActionHandler forValue(String value) {
        Preconditions.checkNotNull(value);
        for (MFAActionHandler t : MFAActionHandler.values()) {
            if (t.strValue.equals(value)) {
                return t;
            }
        }
        return null;
    }
}
