package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.playback.event.playback.AdTrackingAuditPingEvent;

import javax.annotation.Nonnull;

/**
 * Interface for reporting ad identifier events.
 */
public interface AloysiusAdIdentifierReporter extends MediaEventReporter {

    /**
     * Initialize the ad identifier event reporter.
     */
    void initialize();

    /**
     * Terminate the ad identifier event reporter.
     */
    void terminate();

    /**
     * Handles AdTrackingAuditPingEvent.
     *
     * @param adTrackingAuditPingEvent - the AdTrackingAuditPingEvent.
     */
    void onAdTrackingAuditPingEvent(@Nonnull AdTrackingAuditPingEvent adTrackingAuditPingEvent);
}
