/*
 * Defines the IVA live-event counter metrics. Each constant pairs a metric name with a value
 * template that has one slot, typed to a single parameter enum. format fills these templates into
 * a ValidatedCounterMetric that carries a fixed category string and shared event data. toRexType
 * picks the reporting extension type for each metric.
 */
package com.amazon.avod.media.ads.internal.ivaliveeventreporting;

import com.amazon.avod.ads.parser.vast.iva.SurfaceXMetricParameters;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaActionType;
import com.amazon.avod.media.ads.internal.iva.IvaNativeEventCtaDisplayState;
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

public enum IvaLiveEventMetrics implements EnumeratedCounterMetricTemplate {
    /**
     * Each value template has one slot with an empty prefix that accepts values of the named
     * class. CTA_DISPLAYED and SFX_CTA_DISPLAYED use the same parameter type and differ only in
     * metric name.
     */
    CTA_DISPLAYED(new MetricNameTemplate("IVA:CTADisplayed"),
            MetricValueTemplates.emptyBuilder().add("", IvaNativeEventCtaDisplayState.class).build()),
    SFX_CTA_DISPLAYED(new MetricNameTemplate("SFX_IVA:CTADisplayed"),
            MetricValueTemplates.emptyBuilder().add("", IvaNativeEventCtaDisplayState.class).build()),
    CTA_INVOKED(new MetricNameTemplate("IVA:CTAInvoked"),
            MetricValueTemplates.emptyBuilder().add("", IvaActionType.class).build()),
    SFX_LIVE_CTA_INVOKED(new MetricNameTemplate("SFX_IVA_LIVE:CTAInvoked"),
            MetricValueTemplates.emptyBuilder().add("", IvaActionType.class).build()),
    SFX_LIVE(new MetricNameTemplate("SFX_IVA:LIVE"),
            MetricValueTemplates.emptyBuilder().add("", SurfaceXMetricParameters.class).build()),
    SFX_SYE_LIVE(new MetricNameTemplate("SFX_SYE_IVA:LIVE"),
            MetricValueTemplates.emptyBuilder().add("", SurfaceXMetricParameters.class).build()),
    SYE(new MetricNameTemplate("IVA:Sye"),
            MetricValueTemplates.emptyBuilder().add("", IvaSyeEventMetricParameter.class).build()),
    TERS(new MetricNameTemplate("IVA:TERS"),
            MetricValueTemplates.emptyBuilder().add("", IvaTERSEventMetricParameter.class).build()),
    IVA_ERROR(new MetricNameTemplate("IVA:Error"),
            MetricValueTemplates.emptyBuilder().add("", IvaLiveEventErrors.class).build());

    /**
     * Created once when the enum initializes and shared by every metric that format builds.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(MinervaEventData.MetricGroup.INTERACTIVE_VIDEO_ADS, MinervaEventData.MetricSchema.INTERACTIVE_VIDEO_ADS_SIMPLE_METRIC);

    final MetricNameTemplate mNameTemplate;
    final MetricValueTemplates mValueTemplates;

    @Nonnull
    public AloysiusReportingExtensions.REXType toRexType() {
        // Only three of the nine constants have their own type. SFX_CTA_DISPLAYED,
        // SFX_LIVE_CTA_INVOKED, SFX_LIVE, SFX_SYE_LIVE, SYE and TERS all fall to
        // IVA_EVENT_TRACKER.
        switch (this) {
            case CTA_DISPLAYED:
                return AloysiusReportingExtensions.REXType.IVA_CTA_DISPLAYED;
            case CTA_INVOKED:
                return AloysiusReportingExtensions.REXType.IVA_CTA_INVOKED;
            case IVA_ERROR:
                return AloysiusReportingExtensions.REXType.IVA_ERROR;
            default:
                return AloysiusReportingExtensions.REXType.IVA_EVENT_TRACKER;
        }
    }

    IvaLiveEventMetrics(@Nonnull final MetricNameTemplate nameTemplate, @Nonnull final MetricValueTemplates valueTemplates) {
        // A null template fails here during enum class initialization, so the failure surfaces the
        // first time the enum is used.
        mNameTemplate = Preconditions.checkNotNull(nameTemplate, "nameTemplate");
        mValueTemplates = Preconditions.checkNotNull(valueTemplates, "valueTemplates");
    }

    public ValidatedCounterMetric format() {
        // Passes no name parameters and a single empty value-parameter group, so no enum value
        // fills the value slot.
        return format(ImmutableList.of(), ImmutableList.of(ImmutableList.of()));
    }

    @Nonnull
    @Override
    public ValidatedCounterMetric format(@Nonnull final ImmutableList<MetricParameter> nameParameters,
                                         @Nonnull final ImmutableList<ImmutableList<MetricParameter>> valueParameters) {
        // The outer value list holds one parameter group, and each group is formatted against the
        // template's slot. For IVA_ERROR, a group would carry an IvaLiveEventErrors constant. The
        // category supplier always returns the same fixed string.
        return new ValidatedCounterMetric(mNameTemplate.format(nameParameters),
                mValueTemplates.format(valueParameters), () -> "INTERACTIVE_VIDEO_ADS", EVENT_DATA);
    }
}
