/*
 * Names the upscaler back-end kinds for metrics: each constant carries a text label that
 * fromString matches, while metric reporting uses the constant name instead.
 */
package com.amazon.avod.upscaler;

import com.amazon.avod.metrics.pmet.MetricParameter;

import dagger.internal.Preconditions;

import javax.annotation.Nonnull;

public enum UpscalerDeviceType implements MetricParameter {
    /**
     * The label "NON-SR" differs from the constant name, so fromString("NO_OP") yields UNKNOWN
     * while toReportableString returns "NO_OP".
     */
    NO_OP("NON-SR"),
    TFLITE("TFLITE"),
    DSP("DSP"),
    UNKNOWN("UNKNOWN");

    private final String mDeviceType;

    UpscalerDeviceType(@Nonnull final String deviceType) {
        mDeviceType = Preconditions.checkNotNull(deviceType, "deviceType");
    }

    @Nonnull
    public static UpscalerDeviceType fromString(@Nonnull final String deviceType) {
        Preconditions.checkNotNull(deviceType, "deviceType");
        String cleanDeviceType = deviceType.trim();
        if (cleanDeviceType.equalsIgnoreCase(NO_OP.mDeviceType)) {
            return NO_OP;
        } else if (cleanDeviceType.equalsIgnoreCase(TFLITE.mDeviceType)) {
            return TFLITE;
        } else if (cleanDeviceType.equalsIgnoreCase(DSP.mDeviceType)) {
            return DSP;
        }
        // Any unmatched text ends here, including an empty string and the label "UNKNOWN" itself.
        return UNKNOWN;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }
}
