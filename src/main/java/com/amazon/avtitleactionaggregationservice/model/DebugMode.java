/*
 * Defines a single debug mode whose string equals its constant name, and maps strings back to it.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * Debug code for ATAS
 */
public enum DebugMode implements NamedEnum {
    /**
     * Logs the dependency trace
     */
    LogDependencyTrace("LogDependencyTrace");
    
    private final String strValue;
    
    private DebugMode(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a String equivalent to the correct enum
     */
    public static DebugMode forValue(final String value) {
        // A null argument throws; "LogDependencyTrace" is the only input that returns a constant,
        // and any other string, including "logDependencyTrace", returns null.
        Preconditions.checkNotNull(value);
        for (final DebugMode type : DebugMode.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
