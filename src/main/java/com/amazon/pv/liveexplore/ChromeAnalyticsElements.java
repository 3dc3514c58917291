/*
 * Pairs each of five constants with a fixed lowercase string returned by getValue, and forValue
 * maps such a string back to its constant.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ChromeAnalyticsElements implements NamedEnum {
    KEY_MOMENTS_TAB("keymomentsmode"),
    SHOP_TAB("shopmode"),
    STATS_TAB("statsmode"),
    BETTING_TAB("bettingmode"),
    LINEUPS_TAB("lineupsmode");

    private final String strValue;
    private ChromeAnalyticsElements(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Exact, case-sensitive match over values(). A null argument throws NullPointerException, and
     * an unmatched string such as "ShopMode" returns null instead of throwing.
     */
    public static ChromeAnalyticsElements forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        ChromeAnalyticsElements[] allValues = values();
        int count = allValues.length;

        for(int i = 0; i < count; ++i) {
            ChromeAnalyticsElements v = allValues[i];
            if(v.strValue.equals(strValue)) {
                return v;
            }
        }

        return null;
    }
}
