/*
 * Lists the three actions a message context can carry; each constant is backed by a string equal
 * to its name, and forValue maps such a string back to its constant.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.metadata;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum Action implements NamedEnum {
          FUTURE_PLAYBACK("FUTURE_PLAYBACK"),
          OFFER("OFFER"),
          PLAYBACK("PLAYBACK"), ;

    private final String strValue;

    Action(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /**
     * Linear, case-sensitive scan: an unknown string such as "playback" returns null, and a null
     * argument throws from checkNotNull.
     */
    @Nullable
    public static Action forValue(String value) {
        Preconditions.checkNotNull(value);
        for (final Action val : values()) {
            if (val.strValue.equals(value)) {
                return val;
            }
        }
        return null;
    }
}
