/*
 * Set of bet-status constants, each tied to the exact string it is matched against, with a lookup
 * from that string back to the constant.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Betting live odds bet status */
public enum BettingLiveOddsBetStatus implements NamedEnum {
    CLOSED("CLOSED");

    private final String strValue;

    private BettingLiveOddsBetStatus(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return strValue;
    }

    @Nullable
    public static BettingLiveOddsBetStatus forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (BettingLiveOddsBetStatus entry: values()) {
            if (entry.strValue.equals(value)){
                return entry;
            }
        }
        return null;
    }
}
