/*
 * Pairs each of five constants with a fixed lowercase string returned by getValue, and forValue
 * maps such a string back to its constant.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ChromeAnalyticsContainerElements implements NamedEnum {
    KEY_MOMENTS_TAB("keymomentscarousel"),
    SHOP_TAB("shopcarousel"),
    STATS_TAB("dynamicpanel"),
    BETTING_TAB("bettingcarousel"),
    LINEUPS_TAB("lineupscard");

    private final String strValue;
    private ChromeAnalyticsContainerElements(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Linear, case-sensitive scan over values(). A null argument throws NullPointerException from
     * Preconditions, while a string that matches no constant returns null rather than throwing, so
     * callers must handle null.
     */
    public static ChromeAnalyticsContainerElements forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        ChromeAnalyticsContainerElements[] allValues = values();
        int count = allValues.length;

        for(int i = 0; i < count; ++i) {
            ChromeAnalyticsContainerElements v = allValues[i];
            if(v.strValue.equals(strValue)) {
                return v;
            }
        }

        return null;
    }
}
