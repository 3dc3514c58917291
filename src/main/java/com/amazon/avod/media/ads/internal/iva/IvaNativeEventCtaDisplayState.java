package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/** An enum representing the different display states of a native interactive creative's CTA. */
public enum IvaNativeEventCtaDisplayState implements MetricParameter {
    /**
     * A state that signifies a CTA is currently not being displayed, but has not been suppressed
     */
    CTA_HIDDEN,
    /**
     * A state that signifies the CTA is currently displayed to the user, and has not been suppressed
     */
    CTA_DISPLAYING,
    /**
     * A state that signifies the click-through CTA for the creative will be displayed right as the main video begins playing
     */
    CTA_UNHIDDEN,
    /**
     * A state that signifies a toast message viewers can tap that confirms they want to click through is currently being displayed
     */
    CONFIRMATION_TOAST_DISPLAYING,
    /**
     * A state that signifies when the viewer has chosen to click-through, but has either been seeked out of the creative or
     * the creative has been ended prematurely
     */
    CTA_SUPPRESSED,
    /**
     * A state that signifies the main video is in a paused state and the CTA displayed for the creative should be suppressed.
     * This CTA hiding should take priority over any triggers to un-suppress or exit the CTA_SUPPRESSED state and remain
     * hidden till the user unpauses the main video
     */
    PLAYBACK_PAUSED;
    
    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String toReportableString() {
        // The constant name is the reported metric value, so renaming a constant changes what gets
        // reported. Existing dashboards or queries keyed on the old name would stop matching.
        return name();
    }
}
