/*
 * Six constants whose string codes equal their names; getValue returns the code and forValue looks
 * a constant up from it.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum BettingPersonalizedBetStatus implements NamedEnum {
	
    CASHED_OUT("CASHED_OUT"),
    LOST("LOST"),
    WON("WON"),
    VOID("VOID"),
    OPEN("OPEN"),
    PUSH("PUSH");

    private final String strValue;

    BettingPersonalizedBetStatus(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans values() for an exact match, so "OPEN" gives OPEN, "open" gives null, and a null
     * argument throws NullPointerException.
     */
    public static BettingPersonalizedBetStatus forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final BettingPersonalizedBetStatus v : BettingPersonalizedBetStatus.values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
