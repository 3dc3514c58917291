/*
 * Ties each parameter-map key to its exact JSON spelling, with getValue for writing and forValue
 * for reading back; unknown spellings map to null.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum XRayParameterMapKey implements NamedEnum {
    PAGE_TYPE("pageType"),
    EXECUTION_TYPE("executionType"),
    CONSUMPTION_TYPE("consumptionType"),
    SERVICE_TOKEN("serviceToken"),
    IS_XRAY_LITE_TITLE("isXrayLiteTitle"),
    FILTERS("filters"),
    USE_ENCODER_TIMESTAMP("useEncoderTimestamp"),
    XRAY_VOD_EXPERIENCE_TYPE("xrayVODExperienceType"),
    IS_UX_REDESIGN("isUXRedesign"),
    PAGE_ID("pageId"),
    REQUEST_OVERRIDE_URL("requestOverrideUrl"),
    LIVE_EVENT_ID("liveEventId");

    private final String strValue;
    private XRayParameterMapKey(String strValue) { this.strValue = strValue; }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /** @return null if unrecognized */
    @Nullable
    public static XRayParameterMapKey forValue(@Nonnull String value) {
        // A null argument throws NullPointerException here instead of returning null.
        Preconditions.checkNotNull(value);

        // Scans all twelve constants in declaration order with a case-sensitive match, so "pageId"
        // returns PAGE_ID while "pageid" returns null.
        for (XRayParameterMapKey enumObj : values()) {
            if (enumObj.strValue.equals(value)) {
                return enumObj;
            }
        }

        // No match falls through to null, so callers must check the result before using it.
        return null;
    }
}
