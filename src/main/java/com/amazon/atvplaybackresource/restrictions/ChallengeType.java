/*
 * Lists the kinds of playback restriction challenge, each paired through the Lombok-generated
 * constructor with a wire string equal to its constant name.
 */
package com.amazon.atvplaybackresource.restrictions;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum ChallengeType implements NamedEnum {
    PIN_SETUP_REQUIRED("PIN_SETUP_REQUIRED"),

    PIN_REQUIRED("PIN_REQUIRED"), AGE_VERIFICATION_REQUIRED("AGE_VERIFICATION_REQUIRED");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive linear scan: a null argument throws NullPointerException from checkNotNull,
     * and an unmatched string returns null rather than throwing.
     */
    public static ChallengeType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final ChallengeType enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
