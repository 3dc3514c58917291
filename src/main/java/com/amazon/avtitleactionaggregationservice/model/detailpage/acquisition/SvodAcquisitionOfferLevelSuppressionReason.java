/*
 * Lists the reasons an offer-level suppression can carry, each tied to the JSON string that
 * getValue returns and forValue looks up. It is a separate type from the group-level reason enum,
 * so constants with the same name in both are not interchangeable.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum SvodAcquisitionOfferLevelSuppressionReason implements NamedEnum {
    UNKNOWN_REASON("UNKNOWN_REASON"),
    DEVICE_SUPPRESSED_BY_CONTENT_PROVIDER("DEVICE_SUPPRESSED_BY_CONTENT_PROVIDER"),
    LIVE_EVENT_EVENT_BLACKOUT("LIVE_EVENT_EVENT_BLACKOUT"),
    LOCATION_SERVICES_REQUIRED("LOCATION_SERVICES_REQUIRED"),
    LIVE_EVENT_PARTICIPANT_BLACKOUT("LIVE_EVENT_PARTICIPANT_BLACKOUT"),
    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),
    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),
    LINEAR_DATA_NOT_SUPPORTED("LINEAR_DATA_NOT_SUPPORTED"),
    OFFER_NOT_SUPPORTED_BY_EMP("OFFER_NOT_SUPPORTED_BY_EMP"),
    TIER_UPGRADE_NOT_SUPPORTED_FOR_EMP("TIER_UPGRADE_NOT_SUPPORTED_FOR_EMP")
    ;

    /**
     * The JSON string for this constant; every constant here passes its own name, and forValue
     * matches on it.
     */
    private final String strValue;

    private SvodAcquisitionOfferLevelSuppressionReason(String value){
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Returns the first constant whose string equals value exactly; an unknown string gives null,
     * and a null value throws NullPointerException through checkNotNull.
     */
    public static SvodAcquisitionOfferLevelSuppressionReason forValue(String value) {
        Preconditions.checkNotNull(value);
        for (SvodAcquisitionOfferLevelSuppressionReason entry : SvodAcquisitionOfferLevelSuppressionReason.values()) {
            if (entry.strValue.equals(value)) {
                return entry;
            }
        }
        return null;
    }
}
