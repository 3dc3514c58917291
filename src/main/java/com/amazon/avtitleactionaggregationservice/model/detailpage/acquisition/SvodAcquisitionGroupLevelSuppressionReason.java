/*
 * Lists the reasons a group-level suppression can carry, each paired with the exact string used
 * for it in JSON, which getValue returns and forValue matches.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SvodAcquisitionGroupLevelSuppressionReason implements NamedEnum {
    SUBSCRIPTION_OWNED("SUBSCRIPTION_OWNED"),
    UNKNOWN_REASON("UNKNOWN_REASON"),
    LOCATION_OUT_OF_REGULATORY_TERRITORY("LOCATION_OUT_OF_REGULATORY_TERRITORY"),
    DAI_NOT_SUPPORTED("DAI_NOT_SUPPORTED"),
    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),
    PAS_FAILURE("PAS_FAILURE"),
    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),
    OFFER_NOT_SUPPORTED_BY_EMP("OFFER_NOT_SUPPORTED_BY_EMP"),
    TIER_UPGRADE_NOT_SUPPORTED_FOR_EMP("TIER_UPGRADE_NOT_SUPPORTED_FOR_EMP"),
    CHILDREN_PROFILE("CHILDREN_PROFILE"),
    LIVE_EVENT_POSTPONED("LIVE_EVENT_POSTPONED")
    ;

    /**
     * The wire string; every constant here passes its own name, but lookups compare against this
     * string, not name().
     */
    private final String strValue;

    private SvodAcquisitionGroupLevelSuppressionReason(String value){
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Scans values() in order and needs an exact, case-sensitive match; a null argument throws
     * NullPointerException, and an unknown string returns null instead of throwing, so
     * forValue("live_event_ended") gives null.
     */
    public static SvodAcquisitionGroupLevelSuppressionReason forValue(String value) {
        Preconditions.checkNotNull(value);
        for (SvodAcquisitionGroupLevelSuppressionReason entry : SvodAcquisitionGroupLevelSuppressionReason.values()) {
            if (entry.strValue.equals(value)) {
                return entry;
            }
        }
        return null;
    }
}
