/*
 * Lists the three outcomes of a personalized bet data lookup, each tied to the exact string used
 * in JSON.
 */
package com.amazon.victoryroadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum GetPersonalizedBetDataStatus implements NamedEnum {
    DEPENDENCY_RETRYABLE_ERROR("DEPENDENCY_RETRYABLE_ERROR"),
    SUCCESS("SUCCESS"),
    DEPENDENCY_NON_RETRYABLE_ERROR("DEPENDENCY_NON_RETRYABLE_ERROR");

    private final String strValue;

    GetPersonalizedBetDataStatus(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Case-sensitive lookup by string: "SUCCESS" returns SUCCESS, while "success" or any unknown
     * string returns null, and a null argument throws NullPointerException.
     */
    public static GetPersonalizedBetDataStatus forValue(String v) {
        Preconditions.checkNotNull(v);
        for (GetPersonalizedBetDataStatus value : GetPersonalizedBetDataStatus.values()) {
            if (value.strValue.equals(v)) {
                return value;
            }
        }
        return null;
    }
}
