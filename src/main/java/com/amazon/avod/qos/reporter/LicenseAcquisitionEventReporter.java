/*
 * Reports DRM license request, acquisition and error events as QoS metrics, timing acquisitions
 * with one timer held by the instance. reportLicenseStart sets the timer's start from the given
 * time, and the acquired and error reports measure elapsed milliseconds from that start to their
 * own given time, so they depend on an earlier start call. Each report builds a fresh metrics
 * builder with its own subtype and the caller's note.
 */
package com.amazon.avod.qos.reporter;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.internal.DurationTimer;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.metrics.MetricsBuilder;
import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LicenseAcquisitionEventReporter extends EventReporterBase {
    /**
     * Shared by the start, acquired and error reports and never reset in this class, so an error
     * reported after an acquisition still measures from the last start.
     */
    private final DurationTimer mAcquisitionTimer = new DurationTimer();

    public LicenseAcquisitionEventReporter(@Nonnull final QoSMetricEventSender libNotesReporterProxy) {
        super(libNotesReporterProxy);
    }

    /*
     * Called when a DRM license is requested.
     */
    public void reportLicenseStart(final TimeSpan now, final String note) {
        mAcquisitionTimer.setStartTime(now);

        MetricsBuilder metricsBuilder = getMetricsBuilder();
        metricsBuilder.eventSubtype("Request").note(note);
        super.reportMetric(QoSMetric.DrmRequest, metricsBuilder);
    }

    /*
     * Called when a DRM license is acquired.
     */
    public void reportLicenseAcquired(TimeSpan now, final String note) {
        final long durationMillis = mAcquisitionTimer.elapsedMillisUntil(now);

        MetricsBuilder metricsBuilder = getMetricsBuilder();
        metricsBuilder.eventDuration(durationMillis).eventSubtype("Response").note(note);
        super.reportMetric(QoSMetric.DrmAcquired, metricsBuilder);
    }

    /*
     * Called when there is an error requesting or acquiring a DRM license.
     */
    public void reportLicensingError(TimeSpan now, final String errorMsg, final String note) {
        // Delegates with a null url, so the flag passed to the base reporter is false.
        this.reportLicensingError(now, errorMsg, note, null);
    }

    /*
     * Called when there is an error requesting or acquiring a DRM license.
     */
    public void reportLicensingError(final TimeSpan now, final String errorMsg, final String note, @Nullable final String url) {
        final long durationMillis = mAcquisitionTimer.elapsedMillisUntil(now);

        MetricsBuilder metricsBuilder = getMetricsBuilder();
        // Error reports always carry severity 3 and the elapsed time since the last start.
        metricsBuilder.eventDuration(durationMillis)
                .eventSubtype("DRMLicensingError")
                .errorMessage(errorMsg)
                .errorSeverity(3)
                .note(note)
                .url(url);
        super.reportMetric(QoSMetric.DrmAcquisitionError, metricsBuilder, url != null);
    }
}
