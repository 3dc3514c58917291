/*
 * Two time bases, each paired with the exact string used for it, plus a lookup from string back to
 * constant.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TimeType implements NamedEnum {

    ABSOLUTE_UTC("AbsoluteUtc"),
    ABSOLUTE_PLAYBACK("AbsolutePlayback"),
    ;

    private final String strValue;

    private TimeType(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match over values(); an unknown string returns null, and a null
     * argument throws NullPointerException.
     */
    public static TimeType forValue(String value) {
        Preconditions.checkNotNull(value);
        for (TimeType targetEnum : values()) {
            if (targetEnum.strValue.equals(value)) {
                return targetEnum;
            }
        }
        return null;
    }
}
