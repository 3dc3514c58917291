/*
 * Lists the reasons a title may be unplayable. Each constant carries the exact string used in
 * JSON, which here matches the constant name; getValue exposes that string through NamedEnum, and
 * forValue maps a string back to its constant.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.playback;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum NonPlayableReasonEnum implements NamedEnum {
    UNKNOWN_REASON("UNKNOWN_REASON"),
    FEATURE_NOT_SUPPORTED_BY_CLIENT("FEATURE_NOT_SUPPORTED_BY_CLIENT"),
    DEVICE_RESTRICTED("DEVICE_RESTRICTED"),
    NOT_STREAMABLE("NOT_STREAMABLE"),
    LIVE_EVENT_IN_FUTURE("LIVE_EVENT_IN_FUTURE"),
    NO_ENTITLEMENT("NO_ENTITLEMENT"),
    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),
    LINEAR_DATA_NOT_SUPPORTED("LINEAR_DATA_NOT_SUPPORTED"),
    VIDEO_DEFINITION_NOT_ALLOWED("VIDEO_DEFINITION_NOT_ALLOWED"),
    LIVE_EVENT_POSTPONED("LIVE_EVENT_POSTPONED"),
    TNF_REPLAY_NOT_ELIGIBLE("TNF_REPLAY_NOT_ELIGIBLE"),
    CHILD_PROFILE_AD_SUPPRESSION("CHILD_PROFILE_AD_SUPPRESSION"),
    LIVE_EVENT_EVENT_BLACKOUT("LIVE_EVENT_EVENT_BLACKOUT"),
    LOCATION_SERVICES_REQUIRED("LOCATION_SERVICES_REQUIRED"),
    DEVICE_NOT_AUTHORIZED_FOR_LOWER_TIER_PRIME("DEVICE_NOT_AUTHORIZED_FOR_LOWER_TIER_PRIME"),
    LIVE_EVENT_PARTICIPANT_BLACKOUT("LIVE_EVENT_PARTICIPANT_BLACKOUT"),
    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),
    GEO_POLICY_REJECTION("GEO_POLICY_REJECTION"),
    DEVICE_LIMIT_REACHED("DEVICE_LIMIT_REACHED"),
    LIVE_EVENT_SUSPENDED("LIVE_EVENT_SUSPENDED");
    
    private final String strValue;
    
    NonPlayableReasonEnum(String strValue) {
        this.strValue = strValue;
    }
    
    @Override
    public String getValue() {
        return strValue;
    }
    
    /**
     * A null argument makes checkNotNull throw NullPointerException. Otherwise values() is scanned
     * with case-sensitive equals, so "DEVICE_LIMIT_REACHED" returns DEVICE_LIMIT_REACHED, while
     * "device_limit_reached" or any unlisted string returns null.
     */
    public static NonPlayableReasonEnum forValue(String strValue) {
        Preconditions.checkNotNull(strValue);
        for (NonPlayableReasonEnum val : NonPlayableReasonEnum.values()) {
            if (val.strValue.equals(strValue)) {
                return val;
            }
        }
        return null;
    }
}
