/*
 * Enum of identifier kinds, each tied to the exact string used for it on the wire. forValue maps a
 * string back to its constant.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum XRayIdType implements NamedEnum {
    LIVE_EVENT_ID("LIVE_EVENT_ID");

    /**
     * Wire string returned by getValue and matched by forValue.
     */
    private final String strValue;

    private XRayIdType(String strValue) {
        this.strValue = strValue;
    }

    public String getValue() {
        return this.strValue;
    }

    /**
     * Linear, case-sensitive scan over the constants. A null argument throws NullPointerException,
     * and an unmatched string returns null, so "LIVE_EVENT_ID" yields LIVE_EVENT_ID while
     * "live_event_id" yields null.
     */
    public static XRayIdType forValue(String value) {
        Preconditions.checkNotNull(value);
        XRayIdType[] values = values();

        for(XRayIdType currentValue : values) {
            if(currentValue.strValue.equals(value)) {
                return currentValue;
            }
        }

        return null;
    }
}
