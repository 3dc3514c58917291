/*
 * Each constant carries a string identical to its own name, and getValue returns that string.
 */
package com.amazon.avod.xray;

import javax.annotation.Nonnull;

/**
 * The X-Ray tokens a client sends (as "xrayToken") when it asks for playback resources; each names the X-Ray
 * experience the client can render, one for on-demand and one for live content.
 */
public enum XRayToken {
    /**
     * The constructor argument matches the constant's name, so getValue() and name() return the
     * same text.
     */
    XRAY_ANDROID_MOBILE_2023_V3("XRAY_ANDROID_MOBILE_2023_V3"),
    XRAY_LIVE_ANDROID_MOBILE_2023_V3("XRAY_LIVE_ANDROID_MOBILE_2023_V3");

    private final String mValue;

    XRayToken(@Nonnull final String value) {
        mValue = value;
    }

    @Nonnull
    public String getValue() {
        return mValue;
    }
}
