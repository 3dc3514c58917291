/*
 * Lists the two request paths, each a fixed absolute path string returned by getValue and resolved
 * back to its constant by forValue.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum GrsApiPath implements NamedEnum {
    SUBMIT_ANSWER("/cdp/xray/gamification/submitAnswer"),
    GET_GAME_TAB("/cdp/xray/gamification/getGameTab");

    private final String strValue;

    private GrsApiPath(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Only an exact string match succeeds: a trailing slash or different case gives null, and a
     * null input fails the precondition.
     */
    public static GrsApiPath forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (final GrsApiPath value : GrsApiPath.values()) {
            if (value.strValue.equals(strValue)) {
                return value;
            }
        }
        return null;
    }
}
