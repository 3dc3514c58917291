/*
 * Maps each trigger reason to a fixed JSON string: getValue returns that string and forValue maps
 * it back.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enumeration TriggerReason
 */
public enum TriggerReason implements NamedEnum {
    ORIGIN_FAILOVER("originFailover"),
    OTHER("other");

    /**
     * The string used in JSON, for example "originFailover" for ORIGIN_FAILOVER.
     */
    private final String strValue;

    private TriggerReason(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull public String getValue() {
        return this.strValue;
    }

    @Nullable
    public static TriggerReason forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (final TriggerReason valueEnum : TriggerReason.values()) {
            if (valueEnum.getValue().equals(value)) {
                return valueEnum;
            }
        }

        // no matching value
        return null;
    }

}
