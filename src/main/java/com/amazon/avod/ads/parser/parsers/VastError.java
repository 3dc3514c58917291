/*
 * Lists this module's VAST validation failures, each with a fixed readable message; parsers throw
 * them through VastException, for example when a companion does not hold exactly one resource
 * child.
 */
package com.amazon.avod.ads.parser.parsers;

import javax.annotation.Nonnull;

/**
 * Enum of all module-specific VAST Error messages.
 */
public enum VastError {
    AD_MULTIPLE_CHILD_TAGS("Ad: There should be exactly 1 child tag for <Ad>"),
    /**
     * The two literals are joined at compile time into one message.
     */
    COMPANION_MULTIPLE_CHILD_TAGS("Companion: There should be exactly 1 child tag for <Companion>" +
            " of either: <StaticResource>, <IFrameResource> or <HTMLResource>"),
    CREATIVE_EXCESS_CHILD_TAGS("Creative: There should be exactly 1 child tag for <Creative>" +
            "of either <Linear>, <CompanionAds> or <NonLinearAds>"),
    ICON_CLICKS_EXCESS_ICON_CLICK_THROUGH
            ("<IconClicks> should have only 1 child tag of <IconClickThrough>"),
    NONLINEAR_ADS_EXCESS_TRACKING_EVENTS
            ("<NonLinearAds> should have only 1 child tag of <TrackingEvents>");

    /**
     * Set once by the constructor and returned unchanged by getErrorMessage.
     */
    private final String mErrorMessage;

    private VastError(@Nonnull final String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * @return Message associated with enum error type.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
