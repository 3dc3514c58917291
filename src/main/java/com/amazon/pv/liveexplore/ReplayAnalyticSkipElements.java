/*
 * Names the replay-analytics skip element and exposes its wire string through NamedEnum.getValue.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ReplayAnalyticSkipElements implements NamedEnum {
    SKIP("keymomentsskip"),;

    private final String strValue;

    ReplayAnalyticSkipElements(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans values() for an exact, case-sensitive match; an unknown string gives null, and a null
     * argument throws NullPointerException.
     */
    public static ReplayAnalyticSkipElements forValue(String value) {
        Preconditions.checkNotNull(value);
        for (ReplayAnalyticSkipElements e : ReplayAnalyticSkipElements.values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
