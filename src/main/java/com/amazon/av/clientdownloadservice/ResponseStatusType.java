/*
 * Names the success or failure status of a response, pairing each of its two constants with its
 * wire string.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ResponseStatusType implements NamedEnum {

    SUCCESS("SUCCESS"),
    FAILURE("FAILURE");

    private final String strValue;

    ResponseStatusType(String value) {
        this.strValue = value;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Linear, case-sensitive lookup: "SUCCESS" returns SUCCESS, "success" returns null, and a null
     * argument throws NullPointerException.
     */
    public static ResponseStatusType forValue(String value) {
        Preconditions.checkNotNull(value);
        for (final ResponseStatusType e : ResponseStatusType.values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }

}
