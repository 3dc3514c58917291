/*
 * Lists the thirteen offer-level suppression reasons; each constant carries a wire string equal to
 * its name. Some names also appear in the group-level enum, but the two types are separate.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum PrimeAcquisitionOfferLevelSuppressionReason implements NamedEnum {

    UNKNOWN_REASON("UNKNOWN_REASON"),
    DEVICE_RESTRICTED("DEVICE_RESTRICTED"),
    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),
    DEVICE_FORM_FACTOR_NOT_PHONE("DEVICE_FORM_FACTOR_NOT_PHONE"),
    DEVICE_FAMILY_NOT_SUPPORTED("DEVICE_FAMILY_NOT_SUPPORTED"),
    GEO_ANONYMIZER_SCORE_ABOVE_THRESHOLD("GEO_ANONYMIZER_SCORE_ABOVE_THRESHOLD"),
    LIVE_EVENT_EVENT_BLACKOUT("LIVE_EVENT_EVENT_BLACKOUT"),
    GEO_LOCATION_IS_NOT_VALID_FOR_THIS_TITLE("GEO_LOCATION_IS_NOT_VALID_FOR_THIS_TITLE"),
    LOCATION_SERVICES_REQUIRED("LOCATION_SERVICES_REQUIRED"),
    DAI_NOT_SUPPORTED("DAI_NOT_SUPPORTED"),
    LIVE_EVENT_PARTICIPANT_BLACKOUT("LIVE_EVENT_PARTICIPANT_BLACKOUT"),
    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),
    GEO_POLICY_REJECTION("GEO_POLICY_REJECTION");

    private final String strValue;

    PrimeAcquisitionOfferLevelSuppressionReason(String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Scans values() in order and matches exactly and case-sensitively:
     * forValue("DAI_NOT_SUPPORTED") returns DAI_NOT_SUPPORTED, any unmatched string returns null,
     * and a null argument throws NullPointerException.
     */
    public static PrimeAcquisitionOfferLevelSuppressionReason forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        for (PrimeAcquisitionOfferLevelSuppressionReason e : PrimeAcquisitionOfferLevelSuppressionReason.values()) {
            if (e.strValue.equals(strValue)) {
                return e;
            }
        }

        return null;
    }
}
