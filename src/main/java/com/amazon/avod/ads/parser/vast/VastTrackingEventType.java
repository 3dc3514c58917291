package com.amazon.avod.ads.parser.vast;

import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Tracking event types. Each constant's name() is the value that gets reported, so renaming a
 * constant changes the reported string.
 */
public enum VastTrackingEventType {
    /**
     * creativeView - The "creativeView" event MUST be tracked for all media files 
     *                in a single ad creative at the beginning of any element of 
     *                the creative which occupies screen real estate. 
     * 
     * NOTE: Per the VAST Specification, creativeView is an OPTIONAL event for VAST 2, but a REQUIRED event for VAST 3.0
     */
    creativeView,
    /**
     * The "start" event is used to track the start of the creative. 
     */
    start,
    /**
     * The "firstQuartile" event is used to track that 25% of the creative 
     * has been played, using the terms "linear, non-linear, or companion" described above.
     */
    firstQuartile,
    /**
     * The "midpoint" event is used to track that 50% of the creative has been played, 
     * using the terms "linear, non-linear, or companion" described above.
     */
    midpoint,
    /**
     * The "thirdQuartile" event is used to track that 75% of the creative has 
     * been played, using the terms "linear, non-linear, or companion" described above.
     */
    thirdQuartile,
    /**
     * The "complete" event is used to track that 100% of the creative has 
     * been played, using the terms "linear, non-linear, or companion" described above.
     */
    complete,
    /**
     * The "mute" event MUST be tracked whenever the volume is programmatically set to 0 or the creative is muted by the user.
     */
    mute,
    /**
     * The "unmute" event MUST be tracked whenever the volume is programmatically set to a non-zero value 
     * when the creative is already muted or the user unmutes the creative.
     */
    unmute,
    /**
     * The "pause" event MUST be tracked when the creative is paused by the user.
     */
    pause,
    /**
     * The "rewind" event MUST be tracked whenever the user elects to replay a creative.
     */
    rewind,
    /**
     * The "resume" event MUST be tracked whenever the user elects to continue playing 
     * a creative after pausing and optionally rewinding.
     */
    resume,
    /**
     * The "fullscreen" event MUST be tracked whenever the user elects to play an ad in fullscreen mode.
     */
    fullscreen,
    /**
     * The "exitFullscreen" event MUST be tracked whenever the user exits fullscreen mode.
     */
    exitFullscreen,
    /**
     * The "expand" event MUST be tracked whenever the creative expands.
     */
    expand,
    /**
     * The "collapse" event MUST be tracked whenever the creative collapses.
     */
    collapse,
    /**
     * NOTE: This is a VPAID trackingEvent and is not expected in VAST
     */
    acceptInvitation,
    
    /**
     * acceptInvitationLinear - NOTE: this is an extra tracking event for live
     */
    acceptInvitationLinear,
    /**
     * The "close" event MUST be tracked whenever a user closes the creative. 
     * If the creative will provide an option to hide individual companion ads, 
     * the "close" event for companion ads MUST also be available 
     * and fired whenever a user closes a specific companion ad creative. 
     * For clarification: The "close" event is different from the typical 
     * reserved "minimize" and "close" buttons for non-linear ads displayed 
     * for expandable banners and ad types that fall into that ad category.
     * 
     * The "close" event is for when the close button is clicked, 
     * not the linear or non-linear code window is closed.
     */
    close,
    /**
     * Another alias for "close" that the player can use
     */
    closeLinear,
    /**
     * The "skip" event MUST be tracked whenever the creative displays a "skip" button 
     * and the user clicks on the button. This is for no-opt outs where the user 
     * has the option of skipping the ad without sitting through all of it.
     */
    skip,
    /**
     * The "progress" event MUST be tracked when a creative executes on a device only once for an indefinite length of time. 
     * The "progress" event MUST have the offset attribute with an offset value that specifies the progress offset.
     */
    progress,
    /**
     * NOTE: This is a VPAID trackingEvent and is not expected in VAST
     */
    CustomClick,
    /**
     * NOTE: This is a VPAID trackingEvent and is not expected in VAST
     */
    impression,

    /**
     * NOTE: this tracking event is not supported in VAST, it is an extra for AD play
     * The "unSpecifiedLiveAdTracking" event MUST be tracked for all the other cases when a clickTracking pixel without specified eventType is present.
     */
    unSpecifiedLiveAdTrackingEvent,
    /**
     * NOTE: this is an extra AD play for audit ping in AAP
     */
    auditPingEvent,
    /**
     * NOTE: this is an extra AD play for live
     *
     *  This is a tracking event specifically for AloysiusAdBreakStop.  
     *  It is not a real tracking events defined by VAST. 
     */
    @Deprecated
    AloysiusAdBreakStop;

    /**
     * Filled only by the static block below. It holds the name of every constant and is the set of
     * known values for reporting.
     */
    private static final Set<String> ERROR_NAMES = new HashSet<>();
    static {
        // Collect the names of all event types as the known values for reporting
        for (final VastTrackingEventType error : values()) {
            // Built from values(), so a newly added constant is picked up without any change here.
            ERROR_NAMES.add(error.name());
        }
    }

    /**
     * The name passed in always comes from a constant, so it is always a member of ERROR_NAMES. A
     * null argument throws NullPointerException.
     */
    public static ReportableString toReportableString(@Nonnull final VastTrackingEventType metric) {
        Preconditions.checkNotNull(metric, "metric");
        return new ReportableString(metric.name(), ERROR_NAMES, "UNKNOWN_ERROR");
    }

}
