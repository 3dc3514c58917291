/*
 * Names three source kinds as enum constants, each carrying a string equal to its own name, and
 * maps such strings back to constants.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public enum SourceType implements NamedEnum {

    COLLECTIONS_CONTEXTUAL_DRIVEN("COLLECTIONS_CONTEXTUAL_DRIVEN"),
    TRANSLATION_SERVICE_DRIVEN("TRANSLATION_SERVICE_DRIVEN"),
    CONTENT_SYMPHONY_DRIVEN("CONTENT_SYMPHONY_DRIVEN");

    private final String strValue;

    private SourceType(final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() { return strValue; }

    /**
     * Get the SourceType by given String value.
     */
    @Nullable
    public static SourceType forValue(String value) {
        // A null argument throws NullPointerException. The match is exact and case-sensitive, so
        // "collections_contextual_driven" returns null, as does any other unmatched string.
        Preconditions.checkNotNull(value);
        for(SourceType object : SourceType.values()) {
            if(object.strValue.equals(value)) {
                return object;
            }
        }

        return null;
    }
};
