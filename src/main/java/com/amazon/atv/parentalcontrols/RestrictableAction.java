/*
 * Lists the actions parental controls can restrict, each tied to the string that getValue returns
 * and that forValue matches back to the constant.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * An enumeration of the actions that can be restricted.
 */
public enum RestrictableAction implements NamedEnum {
    PLAYBACK("playback"),

    CONTENT_DISCOVERY("contentDiscovery"),

    PURCHASE("purchase");

    private final String strValue;

    private RestrictableAction(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match: forValue("contentDiscovery") gives CONTENT_DISCOVERY,
     * "contentdiscovery" gives null, and a null argument throws NullPointerException.
     */
    public static RestrictableAction forValue(String str) {
        Preconditions.checkNotNull(str);
        for (RestrictableAction elem : RestrictableAction.values()) {
            if (elem.strValue.equals(str)) {
                return elem;
            }
        }
        return null;
    }
}
