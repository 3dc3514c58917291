/*
 * Lists the reasons a TVOD acquisition group can be suppressed, each paired with the exact string
 * used to match it, and looks up constants by that string.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum TvodAcquisitionGroupLevelSuppressionReason implements NamedEnum {
    UNKNOWN_REASON("UNKNOWN_REASON"),

    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),

    LIVE_EVENT_TRANSACTION_WINDOW_FAILURE("LIVE_EVENT_TRANSACTION_WINDOW_FAILURE"),

    PAS_FAILURE("PAS_FAILURE"),

    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),

    CHILDREN_PROFILE("CHILDREN_PROFILE"),

    LIVE_EVENT_POSTPONED("LIVE_EVENT_POSTPONED");

    private final String strValue;

    TvodAcquisitionGroupLevelSuppressionReason(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans the constants in order and matches strValue exactly, case included. It returns null
     * when no constant matches and rejects a null argument through checkNotNull.
     */
    public static TvodAcquisitionGroupLevelSuppressionReason forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final TvodAcquisitionGroupLevelSuppressionReason e : values()) {
            if (e.strValue.equals(value)) {
               return e;
            }
        }
        return null;
    }
}
