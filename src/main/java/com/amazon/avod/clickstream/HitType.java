/*
 * Lists the clickstream event types, each with the string sent in reports, and provides a reverse
 * lookup from that string back to the type.
 */
package com.amazon.avod.clickstream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Differentiates types of clickstream events.
 */
public enum HitType implements ClickstreamParam {
    PAGE_HIT("pageHit"),
    PAGE_TOUCH("pageTouch"),
    DATA_ONLY("dataOnly"),
    POPUP("popUp"),
    /** Return value if HitType.getHitTypeFromReportableString cannot find a matching enum */
    NOT_FOUND("NOT_FOUND");

    private final String mReportableString;

    private HitType(@Nonnull final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    @Nonnull
    public String getReportableString() {
        return mReportableString;
    }

    @Nonnull
    public static HitType getHitTypeFromReportableString(@Nullable final String reportableString) {
        // Linear scan with an exact, case-sensitive match. A null or unknown string, such as
        // "pagehit", returns NOT_FOUND. The input "NOT_FOUND" also returns NOT_FOUND, so callers
        // cannot tell the two cases apart.
        for (HitType hitType : HitType.values()) {
            if (hitType.getReportableString().equals(reportableString)) {
                return hitType;
            }
        }
        return NOT_FOUND;
    }
}
