package com.amazon.avtitleactionaggregationservice.model.consumptions;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Reason codes for unplayable consumptions. */
public enum NonPlayableConsumptionReasonCode implements NamedEnum {
    /** Unknown reason for the non playable consumption. */
    UNKNOWN_REASON("UNKNOWN_REASON"),

    /** The feature requested is not supported by the client. */
    FEATURE_NOT_SUPPORTED_BY_CLIENT("FEATURE_NOT_SUPPORTED_BY_CLIENT"),

    /** Device restricted. */
    DEVICE_RESTRICTED("DEVICE_RESTRICTED"),

    /** The consumption is not streamable. */
    NOT_STREAMABLE("NOT_STREAMABLE"),

    /** The live event has not started yet. */
    LIVE_EVENT_IN_FUTURE("LIVE_EVENT_IN_FUTURE"),

    /** The current customer is not entitled to the requested consumption. */
    NO_ENTITLEMENT("NO_ENTITLEMENT"),

    /** The live event is cancelled. */
    LIVE_EVENT_CANCELLED("LIVE_EVENT_CANCELLED"),

    /** Linear data not supported. */
    LINEAR_DATA_NOT_SUPPORTED("LINEAR_DATA_NOT_SUPPORTED"),

    /** Video definition not allowed. */
    VIDEO_DEFINITION_NOT_ALLOWED("VIDEO_DEFINITION_NOT_ALLOWED"),

    /** The live event is postponed. */
    LIVE_EVENT_POSTPONED("LIVE_EVENT_POSTPONED"),

    /** Not eligible for TNF replay. */
    TNF_REPLAY_NOT_ELIGIBLE("TNF_REPLAY_NOT_ELIGIBLE"),

    /** Ads suppressed for a child profile. */
    CHILD_PROFILE_AD_SUPPRESSION("CHILD_PROFILE_AD_SUPPRESSION"),

    /** Live event event blackout. */
    LIVE_EVENT_EVENT_BLACKOUT("LIVE_EVENT_EVENT_BLACKOUT"),

    /** Live event participant blackout. */
    LIVE_EVENT_PARTICIPANT_BLACKOUT("LIVE_EVENT_PARTICIPANT_BLACKOUT"),

    /** Live event ended. */
    LIVE_EVENT_ENDED("LIVE_EVENT_ENDED"),

    /** Geo policy rejection. */
    GEO_POLICY_REJECTION("GEO_POLICY_REJECTION"),

    /** Live event suspended. */
    LIVE_EVENT_SUSPENDED("LIVE_EVENT_SUSPENDED");

    /**
     * forValue matches on this string, not on name(). Renaming a constant without changing its
     * string therefore keeps parsing of that string working.
     */
    private final String strValue;

    private NonPlayableConsumptionReasonCode(final String p) {
        strValue = p;
    }

    /**
     * For every code here the wire string equals the constant name.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Exact, case-sensitive match. Returns null for an unmatched string and throws
     * NullPointerException for null. Each call scans all constants.
     */
    public static NonPlayableConsumptionReasonCode forValue(final String value) {
        Preconditions.checkNotNull(value);

        for (final NonPlayableConsumptionReasonCode ec : values()) {
            if (ec.strValue.equals(value)) {
                return ec;
            }
        }

        return null;
    }
}
