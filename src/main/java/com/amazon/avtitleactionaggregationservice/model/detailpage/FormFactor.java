/*
 * Enum of form factors with one constant, PHONE, whose wire string is the same as its name.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum FormFactor implements NamedEnum {
    PHONE("PHONE");

    private final String strValue;

    FormFactor(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Looks for an exact, case-sensitive match on the wire string: "PHONE" gives PHONE, "phone"
     * gives null, and a null argument throws NullPointerException.
     */
    @Nullable
    public static FormFactor forValue(String value) {
        Preconditions.checkNotNull(value);
        for (FormFactor v : FormFactor.values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
