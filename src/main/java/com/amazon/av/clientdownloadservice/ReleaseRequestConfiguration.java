/*
 * Lists the options a release request can carry, each paired with its wire string; there is one
 * option.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ReleaseRequestConfiguration implements NamedEnum {

    MARK_FOR_DELETE("MARK_FOR_DELETE");

    private final String strValue;

    ReleaseRequestConfiguration(String value) {
        this.strValue = value;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans the constants for an exact, case-sensitive match. An unknown string returns null, and
     * a null argument throws NullPointerException.
     */
    public static ReleaseRequestConfiguration forValue(String value) {
        Preconditions.checkNotNull(value);
        for (final ReleaseRequestConfiguration e : ReleaseRequestConfiguration.values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }

}
