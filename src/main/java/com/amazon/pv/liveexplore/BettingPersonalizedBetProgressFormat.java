/*
 * Pairs each of two constants with an identical string code; getValue gives the code and forValue
 * looks it up.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum BettingPersonalizedBetProgressFormat implements NamedEnum {
	
    PCT("PCT"),
    FRAC("FRAC");

    private final String strValue;

    BettingPersonalizedBetProgressFormat(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match over values(): forValue("FRAC") returns FRAC, "frac" returns
     * null, and a null argument throws NullPointerException.
     */
    public static BettingPersonalizedBetProgressFormat forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final BettingPersonalizedBetProgressFormat v : BettingPersonalizedBetProgressFormat.values()) {
            if (v.strValue.equals(value)) {
                return v;
            }
        }
        return null;
    }
}
