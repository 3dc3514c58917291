package com.amazon.avod.media.ads.internal.syeeventreporting;

import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate;
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Used to track SYE related error metrics.
 */
public enum SyeLiveEventMetrics implements EnumeratedCounterMetricTemplate {

    /**
     * Error parsing PES events and emitting them in the correct form to PMET and/or CloudWatchToRex mappings.
     */
    SYE_ERROR(
            new MetricNameTemplate("SYE:Error"),
            MetricValueTemplates.emptyBuilder()
                    .add("", SyeLiveEventErrors.class)
                    .build());

    /**
     * This event data is shared by every constant and every metric that format() produces.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PLAYBACK_LIVE,
            MinervaEventData.MetricSchema.PLAYBACK_LIVE_SIMPLE_METRIC_WITH_DTID);

    final MetricNameTemplate mNameTemplate;
    final MetricValueTemplates mValueTemplates;

    private SyeLiveEventMetrics(@Nonnull final MetricNameTemplate nameTemplate,
                                @Nonnull final MetricValueTemplates valueTemplates) {
        // A null template fails enum class initialization, which makes every constant unusable.
        mNameTemplate = Preconditions.checkNotNull(nameTemplate, "nameTemplate");
        mValueTemplates = Preconditions.checkNotNull(valueTemplates, "valueTemplates");
    }

    /**
     * Counts the number of errors in parsing events and emitting them in the correct form to PMET and/or CloudWatchToRex mappings.
     * @return Encapsulated error counter metric for reporting.
     */
    public ValidatedCounterMetric format() {
        // Uses no name parameters and one empty value-parameter set. This gives a single bare
        // counter under "SYE:Error".
        return format(ImmutableList.of(), ImmutableList.of(ImmutableList.of()));
    }

    @Nonnull
    @Override
    public ValidatedCounterMetric format(@Nonnull final ImmutableList<MetricParameter> nameParameters,
                                         @Nonnull final ImmutableList<ImmutableList<MetricParameter>> multiValueParameters) {

        // The source label is always "SYE_LIVE_EVENT", whatever parameters are passed.
        return new ValidatedCounterMetric(
                mNameTemplate.format(nameParameters),
                mValueTemplates.format(multiValueParameters),
                () -> "SYE_LIVE_EVENT",
                EVENT_DATA);
    }
}
