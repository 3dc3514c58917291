/*
 * Gives the two logo kinds, each tied to the exact string that getValue returns and forValue
 * matches.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum LogoType implements NamedEnum {
    PLAYER("PLAYER"),
    TEAM("TEAM")
    ;
    
    private final String strValue;
    
    LogoType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }
    
    /**
     * Scans every constant for an exact, case-sensitive match. It throws NullPointerException for
     * null input and returns null for any unmatched string, such as "player".
     */
    public static LogoType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (LogoType candidate : LogoType.values()) {
            if (candidate.strValue.equals(value)) {
                return candidate;
            }
        }
        return null;
    }
}
