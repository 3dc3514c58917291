/*
 * Forwards DRM license acquisition start, end and error events from an event dispatcher to a
 * LicenseAcquisitionEventReporter. Each event's time, given in nanoseconds, is wrapped in a
 * TimeSpan. bind stores the reporter before binding the base listener, and every handler depends
 * on it being set.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.drm.event.LicenseAcquisitionEndEvent;
import com.amazon.avod.drm.event.LicenseAcquisitionErrorEvent;
import com.amazon.avod.drm.event.LicenseAcquisitionStartEvent;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.qos.reporter.LicenseAcquisitionEventReporter;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;

/**
 * Listens to the various LicenseAcquisitionEvents and reports to
 * {@link LicenseAcquisitionEventReporter}
 */
public class LicenseAcquisitionEventListener extends QosEventListenerBase {

    /** The QoS Client reporter. */
    private LicenseAcquisitionEventReporter mReporter;

    public LicenseAcquisitionEventListener() { }

    public void bind(@Nonnull final EventDispatcher eventBus,
                     @Nonnull final LicenseAcquisitionEventReporter reporter) {
        // Assigned before super.bind so handlers reached through the dispatcher find the reporter
        // already set.
        mReporter = reporter;
        super.bind(eventBus);
    }

    @Subscribe
    public void acquireLicenseStart(final LicenseAcquisitionStartEvent licenseStartEvent) {
        final long timeNS = licenseStartEvent.getTime();
        final String notes = licenseStartEvent.getNotes();
        mReporter.reportLicenseStart(new TimeSpan(timeNS), notes);
    }

    @Subscribe
    public void acquireLicenseEnd(final LicenseAcquisitionEndEvent licenseEndEvent) {
        final long timeNS = licenseEndEvent.getTime();
        final String notes = licenseEndEvent.getNotes();
        mReporter.reportLicenseAcquired(new TimeSpan(timeNS), notes);
    }

    @Subscribe
    public void licensingError(final LicenseAcquisitionErrorEvent errorEvent) {
        final long timeNS = errorEvent.getTime();
        final String errorMessage = errorEvent.getErrorMessage();
        final String notes = errorEvent.getNotes();
        // Concatenating with "" turns a null URL into the text "null" and any other value into its
        // toString form, so the reporter always receives a non-null string.
        final String url = errorEvent.getUrl() + "";
        mReporter.reportLicensingError(new TimeSpan(timeNS), errorMessage, notes, url);
    }
}
