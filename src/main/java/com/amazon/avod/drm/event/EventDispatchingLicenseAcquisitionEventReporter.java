/*
 * Turns each licence request passed to the LicenseAcquisitionEventReporter interface into one
 * DrmLicenseDownloadEvent and posts it on the EventDispatcher given at construction, so every
 * listener on that dispatcher receives it. The shared FACTORY builds one reporter per dispatcher.
 */
package com.amazon.avod.drm.event;

import com.amazon.avod.content.event.DrmLicenseDownloadEvent;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link LicenseAcquisitionEventReporter} that posts each licence request as a {@link DrmLicenseDownloadEvent} on
 * the content session's event dispatcher, where the QoS and playback reporters pick it up.
 */
public class EventDispatchingLicenseAcquisitionEventReporter implements LicenseAcquisitionEventReporter {

    /**
     * Creates reporters that post on a given event dispatcher.
     */
    public interface Factory {
        @Nonnull
        LicenseAcquisitionEventReporter newEventReporter(@Nonnull EventDispatcher eventDispatcher);
    }

    /**
     * Holds no state, so one instance serves every dispatcher, and each call returns a new
     * reporter bound to the dispatcher passed in.
     */
    public static final Factory FACTORY = new Factory() {
        @Nonnull
        @Override
        public LicenseAcquisitionEventReporter newEventReporter(@Nonnull final EventDispatcher eventDispatcher) {
            return new EventDispatchingLicenseAcquisitionEventReporter(eventDispatcher);
        }
    };

    private final EventDispatcher mEventDispatcher;

    public EventDispatchingLicenseAcquisitionEventReporter(@Nonnull final EventDispatcher eventDispatcher) {
        // A null dispatcher fails here with a NullPointerException naming it, not later when the
        // first report is posted.
        mEventDispatcher = Preconditions.checkNotNull(eventDispatcher, "eventDispatcher");
    }

    @Override
    public void reportQOS2LicenseAcquisition(final boolean success, @Nonnull final DownloadStatistics downloadStatistics,
            final int responseCode, final boolean isCaching, @Nullable final String consumptionId, @Nonnull final String url) {
        // The event constructor takes url before isCaching, which is not this method's parameter
        // order, so keep the positions aligned when either signature changes.
        mEventDispatcher.postEvent(
                new DrmLicenseDownloadEvent(success, downloadStatistics, responseCode, url, isCaching, consumptionId));
    }
}
