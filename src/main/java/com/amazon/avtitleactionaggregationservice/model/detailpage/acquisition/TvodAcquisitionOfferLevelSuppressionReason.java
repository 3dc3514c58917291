package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/**
 * The reason for the offer suppression
 */
public enum TvodAcquisitionOfferLevelSuppressionReason implements NamedEnum {
    
    /**
     * Unknown suppression reason
     */
    UNKNOWN_REASON("UNKNOWN_REASON"),
    
    LIVE_EVENT_TRANSACTION_RESTRICTED("LIVE_EVENT_TRANSACTION_RESTRICTED"),
    
    LOCATION_SERVICES_REQUIRED("LOCATION_SERVICES_REQUIRED"),
    
    LIVE_EVENT_EVENT_BLACKOUT("LIVE_EVENT_EVENT_BLACKOUT"),
    
    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),
    
    LIVE_EVENT_PARTICIPANT_BLACKOUT("LIVE_EVENT_PARTICIPANT_BLACKOUT"),
    
    LIVE_EVENT_TRANSACTION_WINDOW_FAILURE("LIVE_EVENT_TRANSACTION_WINDOW_FAILURE"),
    
    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),
    
    LIVE_EVENT_POSTPONED("LIVE_EVENT_POSTPONED");
    
    private final String strValue;
    
    TvodAcquisitionOfferLevelSuppressionReason(final String strValue) {
        this.strValue = strValue;
    }
    
    /**
     * @return the string value of the enum
     */
    @Override
    public String getValue() {
        return strValue;
    }
    
    /**
     * @param value the string value to convert to an enum
     * @return The enum constant whose string value is value, or null if no such constant exists
     */
    public static TvodAcquisitionOfferLevelSuppressionReason forValue(final String value) {
        // A null argument throws NullPointerException instead of returning null. A string that
        // matches no constant returns null.
        Preconditions.checkNotNull(value);
        // This is a linear, exact, case-sensitive match against strValue across every constant,
        // including UNKNOWN_REASON.
        for (final TvodAcquisitionOfferLevelSuppressionReason val : TvodAcquisitionOfferLevelSuppressionReason.values()) {
            if (val.strValue.equals(value)) {
                return val;
            }
        }
        return null;
    }
    
}
