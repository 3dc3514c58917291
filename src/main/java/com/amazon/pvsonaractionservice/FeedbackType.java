/*
 * Maps each feedback type constant to a display string exposed through getValue.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum FeedbackType implements NamedEnum {
    USER_PROVIDED("User Provided"),
    SYSTEM_GENERATED("System Generated");

    private final String strValue;

    private FeedbackType(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Exact, case-sensitive search on the display string, not the constant name: "User Provided"
     * gives USER_PROVIDED, "USER_PROVIDED" gives null. A null argument throws
     * NullPointerException.
     */
    public static FeedbackType forValue(String value) {
        Preconditions.checkNotNull(value);
        for (FeedbackType typ : FeedbackType.values()) {
            if (typ.strValue.equals(value)) {
                return typ;
            }
        }
        return null;
    }
}
