/*
 * Lists the kinds of title restriction, pairs each with the exact string used for it in serialized
 * form, and maps between constant and string.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Provides an indicator that a title is restricted for some reason.
 */
public enum TitleRestrictionType implements NamedEnum {

    CONTENT_NOT_SUPPORTED("contentNotSupported"),
    PIN_SETUP_REQUIRED("pinSetupRequired"),
    CONTENT_RESTRICTED("contentRestricted"),
    PIN_REQUIRED("pinRequired"),
    AGE_VERIFICATION_REQUIRED("ageVerificationRequired"),;

    private final String strValue;

    private TitleRestrictionType(final String value) {
        this.strValue = value;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans every constant in order with a case-sensitive match. It returns null for a string with
     * no match and throws NullPointerException for a null input.
     */
    public static TitleRestrictionType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (TitleRestrictionType values : values()) {
            if (values.strValue.equals(value)) {
                return values;
            }
        }
        return null;
    }
}
