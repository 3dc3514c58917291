/*
 * Content-type pivot reported by constant name; isLive is true only for LIVE, so RECAP and UNKNOWN
 * both count as non-live.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

public enum ContentTypePivot implements MetricParameter {
    VOD,
    LIVE,
    RECAP,
    UNKNOWN,
    ;

    @Nonnull
    @Override
    public String toReportableString() {
        return name();
    }

    public static boolean isLive(@Nonnull final ContentTypePivot contentType) {
        return contentType.equals(LIVE);
    }
}
