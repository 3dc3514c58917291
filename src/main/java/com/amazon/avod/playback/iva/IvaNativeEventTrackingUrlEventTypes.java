/*
 * Maps each IVA tracking event type to the camelCase name that the tracking URL builder passes on
 * as the event type.
 */
package com.amazon.avod.playback.iva;

import javax.annotation.Nonnull;

public enum IvaNativeEventTrackingUrlEventTypes {
    IVA_CTA_DISPLAYED("ivaCtaDisplayed"),
    IVA_CTA_INVOKED("ivaCtaInvoked"),
    IVA_ERROR("ivaError");

    private final String mReportingName;

    IvaNativeEventTrackingUrlEventTypes(@Nonnull final String reportingName) {
        mReportingName = reportingName;
    }

    public String getReportingName() {
        return mReportingName;
    }
}
