/*
 * Defines the PMET counters for downloads and offline playback, and turns runtime parameters into
 * reportable metrics. Each constant pairs a name template with value templates. format binds the
 * name parameters to the name template and each value-parameter list to its value template. It
 * then wraps the resulting strings in a ValidatedCounterMetric tagged with the DOWNLOADS component
 * and shared event data. The nested enums supply the reportable strings for these parameters.
 */
package com.amazon.avod.metrics.pmet;

import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate;
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.userdownload.UserDownloadLocation;
import com.amazon.avod.userdownload.reporting.Cause;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * The PMET metrics for download and playback of offline titles.
 */
public enum PlaybackDownloadMetrics implements EnumeratedCounterMetricTemplate {

    /** Download considered ready-to-watch. */
    READY_TO_WATCH(new MetricNameTemplate("PlaybackDownload:ReadyToWatch")),
    /** Download completed, but metadata could not be stored successfully (a serious error). */
    PERSISTENCE_FAILED(new MetricNameTemplate("PlaybackDownload:PersistenceFailed")),
    /** A validation assert failed. */
    ASSERT_FAILED(new MetricNameTemplate("PlaybackDownload:AssertFailed")),

    /** Operational metrics during download. */
    OPERATION(new MetricNameTemplate("PlaybackDownload:Operation:", ImmutableList.of(Cause.class)), addDownloadDefaults(MetricValueTemplates.defaultBuilder())),

    /** Operational metrics during offline playback. */
    DOWNLOAD_PLAYBACK(
            new MetricNameTemplate("PlaybackDownload:Playback"),
            addDownloadDefaults(MetricValueTemplates.defaultBuilder()
               .add("Connectivity:", ClientMode.class))
    );

    /**
     * Instance field initializers run before the constructor body, so this is already set when the
     * one-argument constructor reads it. Each constant builds its own copy holding three bases:
     * "Counter" with no parameters, "Location:" taking a UserDownloadLocation and "Quality:"
     * taking a MediaQuality.
     */
    private final MetricValueTemplates METRIC_VALUE_TEMPLATES = addDownloadDefaults(MetricValueTemplates.defaultBuilder());

    /**
     * A single instance shared by every constant, and read only from format.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PLAYBACK_DOWNLOAD,
            MinervaEventData.MetricSchema.PLAYBACK_DOWNLOAD_SIMPLE_METRIC_WITH_DTID
    );

    /**
     * Supplies the parameter for the "Connectivity:" base that DOWNLOAD_PLAYBACK adds to its value
     * templates.
     */
    public enum ClientMode implements MetricParameter {
        ONLINE("Online"),
        OFFLINE("Offline");

        private final String mReportableName;

        ClientMode(final String reportableName) {
            mReportableName = reportableName;
        }

        @Override
        public @Nonnull String toReportableString() {
            return mReportableName;
        }
    }

    public enum ErrorStatusResult implements MetricParameter {
        NO_ERRORS("NoErrors"),
        ENCOUNTERED_UNEXPECTED_ERRORS("WithUnexpectedErrors"),
        ENCOUNTERED_UNEXPECTED_AND_BY_DESIGN_ERRORS("WithUnexpectedAndByDesignErrors"),
        ENCOUNTERED_BY_DESIGN_ERRORS("WithByDesignErrors");

        private final String mReportableName;

        ErrorStatusResult(final String reportableName) {
            mReportableName = reportableName;
        }

        @Override
        public @Nonnull String toReportableString() {
            return mReportableName;
        }
    }

    private final MetricNameTemplate mNameTemplate;
    private final MetricValueTemplates mValueTemplates;

    /**
     * Appends Location and Quality after whatever bases the builder already holds. For
     * DOWNLOAD_PLAYBACK the order is Counter, Connectivity:, Location:, Quality:. Callers must
     * pass four value lists in that order, for example [], [ONLINE], [location], [quality].
     * Together these yield "Counter", "Connectivity:Online" and the rest.
     */
    private static MetricValueTemplates addDownloadDefaults(@Nonnull final MetricValueTemplates.Builder builder) {
        return builder
                .add("Location:", UserDownloadLocation.class)
                .add("Quality:", MediaQuality.class)
                .build();
    }

    PlaybackDownloadMetrics(@Nonnull final MetricNameTemplate nameTemplate) {
        mNameTemplate = Preconditions.checkNotNull(nameTemplate, "nameTemplate");
        mValueTemplates = METRIC_VALUE_TEMPLATES;
    }

    PlaybackDownloadMetrics(@Nonnull final MetricNameTemplate nameTemplate, @Nonnull final MetricValueTemplates metricValueTemplates) {
        mNameTemplate = Preconditions.checkNotNull(nameTemplate, "nameTemplate");
        mValueTemplates = Preconditions.checkNotNull(metricValueTemplates, "valueTemplates");
    }

    /**
     * For OPERATION, one Cause name parameter is appended to "PlaybackDownload:Operation:". The
     * resulting metric uses the default increment of 1 and NORMAL priority.
     */
    @Override
    public ValidatedCounterMetric format(@Nonnull final ImmutableList<MetricParameter> metricParameters,
                                         @Nonnull final ImmutableList<ImmutableList<MetricParameter>> valueParameters) {
        return new ValidatedCounterMetric(
                mNameTemplate.format(metricParameters),
                mValueTemplates.format(valueParameters),
                DownloadMetricComponent.DOWNLOADS,
                EVENT_DATA);
    }

}
