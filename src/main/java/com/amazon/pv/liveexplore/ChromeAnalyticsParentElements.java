/*
 * Pairs its single constant with a fixed string returned by getValue, and forValue maps that
 * string back to the constant.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ChromeAnalyticsParentElements implements NamedEnum {
    TAB_CONTAINER("modeselector");

    private final String strValue;
    private ChromeAnalyticsParentElements(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Only an exact match of that one string returns a constant. A null argument throws
     * NullPointerException, and any other string returns null.
     */
    public static ChromeAnalyticsParentElements forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        ChromeAnalyticsParentElements[] allValues = values();
        int count = allValues.length;

        for(int i = 0; i < count; ++i) {
            ChromeAnalyticsParentElements v = allValues[i];
            if(v.strValue.equals(strValue)) {
                return v;
            }
        }

        return null;
    }
}
