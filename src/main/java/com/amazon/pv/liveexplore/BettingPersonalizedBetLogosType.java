/*
 * Maps each constant to a short string code: getValue returns the code, and forValue finds the
 * constant for a code.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum BettingPersonalizedBetLogosType implements NamedEnum {
	
    SINGLE("SGL"),
    MULTI("MLT"),
    OVERLAY("OVL");

    private final String strValue;

    BettingPersonalizedBetLogosType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Linear scan over values() with an exact, case-sensitive match: null throws
     * NullPointerException, and an unknown code such as "sgl" returns null.
     */
    public static BettingPersonalizedBetLogosType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final BettingPersonalizedBetLogosType v : BettingPersonalizedBetLogosType.values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
