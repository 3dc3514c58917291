/*
 * Lists the group-level suppression reasons; each constant carries a wire string equal to its own
 * name, and forValue maps a string back to its constant.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum PrimeAcquisitionGroupLevelSuppressionReason implements NamedEnum {

    UNKNOWN_REASON("UNKNOWN_REASON"),
    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),
    PAS_FAILURE("PAS_FAILURE"),
    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),
    CHILDREN_PROFILE("CHILDREN_PROFILE"),
    LIVE_EVENT_POSTPONED("LIVE_EVENT_POSTPONED");

    private final String strValue;

    PrimeAcquisitionGroupLevelSuppressionReason(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Does a linear, case-sensitive scan over values(): forValue("PAS_FAILURE") returns
     * PAS_FAILURE, forValue("pas_failure") returns null, and a null argument throws
     * NullPointerException from checkNotNull.
     */
    public static PrimeAcquisitionGroupLevelSuppressionReason forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        for (PrimeAcquisitionGroupLevelSuppressionReason e : PrimeAcquisitionGroupLevelSuppressionReason.values()) {
            if (e.strValue.equals(strValue)) {
                return e;
            }
        }

        return null;
    }
}
