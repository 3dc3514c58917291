/*
 * Defines four pause-ad counter metrics, each pairing a metric name with one value slot that only
 * takes constants of a matching parameter enum. format fills the name and value templates and
 * wraps them in a ValidatedCounterMetric with a constant "PAUSE_ADS" label and Minerva event data.
 * toRexType maps each metric to the event type used on the Aloysius REX path.
 */
package com.amazon.avod.media.ads.internal.pauseads.reporting;

import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate;
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public enum PauseAdsMetrics implements EnumeratedCounterMetricTemplate
{

    /**
     * The value slot takes PauseAdsStatusMetric constants. The other three entries follow the same
     * pattern with their own enum.
     */
    PAUSE_ADS_STATUS(new MetricNameTemplate("PauseAds:Status"), MetricValueTemplates.emptyBuilder()
            .add("", PauseAdsStatusMetric.class)
            .build()),
    CLIENT_METRIC(new MetricNameTemplate("PauseAds:ClientMetric"), MetricValueTemplates.emptyBuilder()
            .add("", PauseAdsClientMetric.class)
            .build()),
    PAUSE_ADS_ERROR(new MetricNameTemplate("PauseAds:Error"), MetricValueTemplates.emptyBuilder()
            .add("", PauseEventErrors.class)
            .build()),
    /**
     * PauseAdsReporter emits this with TRACKING_URL_CALLED after a beacon is sent without error,
     * so it counts calls, not only failures.
     */
    TRACKING_URL_ERROR(new MetricNameTemplate("PauseAds:TERS"), MetricValueTemplates.emptyBuilder()
            .add("", PauseAdsTrackingEventMetricParameter.class)
            .build());

    private final MetricNameTemplate mMetricNameTemplate;
    private final MetricValueTemplates mMetricValueTemplates;


    /**
     * TRACKING_URL_ERROR has no case, so it falls to the default and maps to
     * PAUSE_ADS_UNKNOWN_ERROR. Any constant added later does the same unless a case is added for
     * it.
     */
    @Nonnull
    public AloysiusReportingExtensions.REXType toRexType() {
        switch (this) {
            case PAUSE_ADS_STATUS:
                return AloysiusReportingExtensions.REXType.PAUSE_ADS_STATUS;
            case CLIENT_METRIC:
                return AloysiusReportingExtensions.REXType.PAUSE_ADS_CLIENT_METRIC;
            case PAUSE_ADS_ERROR:
                return AloysiusReportingExtensions.REXType.PAUSE_ADS_ERRORS;
            default:
                return AloysiusReportingExtensions.REXType.PAUSE_ADS_UNKNOWN_ERROR;
        }
    }

    private static final MinervaEventData EVENT_DATA = new MinervaEventData(MinervaEventData.MetricGroup.PAUSE_ADS,
            MinervaEventData.MetricSchema.PAUSE_ADS_SIMPLE_METRIC);

    PauseAdsMetrics(final MetricNameTemplate nameTemplate, final MetricValueTemplates valueTemplate)
    {
        // A null template throws during enum initialization, which makes the whole enum unusable.
        this.mMetricNameTemplate = Preconditions.checkNotNull(nameTemplate, "nameTemplate");
        this.mMetricValueTemplates = Preconditions.checkNotNull(valueTemplate, "valueTemplate");
    }

    public ValidatedCounterMetric format()
    {
        // Uses no name substitutions and one empty value-substitution list. This is the form used
        // for plain counters that fill no parameter.
        return format(ImmutableList.of(), ImmutableList.of(ImmutableList.of()));
    }

    @Nonnull
    @Override
    public ValidatedCounterMetric format(@Nonnull final ImmutableList<MetricParameter> metricNameSubstitutions,
                                         @Nonnull final ImmutableList<ImmutableList<MetricParameter>> metricValuesSubstitutions)
    {
        // The lambda supplies a constant label on every call, so all four metrics share it.
        return new ValidatedCounterMetric(mMetricNameTemplate.format(metricNameSubstitutions),
                mMetricValueTemplates.format(metricValuesSubstitutions), () -> "PAUSE_ADS", EVENT_DATA);
    }
}
