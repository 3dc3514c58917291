package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.util.JSONUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A container for customer-produced metrics that needs to be reported to Aloysius.
 */
public class AloysiusCustomMetricsEvent implements MediaEvent {
    /**
     * Only keys are length-limited. Metric values are stored unchanged.
     */
    private static final int CUSTOM_METRICS_KEY_STRING_LENGTH = 50;
    private final ImmutableMap<String, Double> mMetrics;

    /**
     * @param metrics key-value Double pairs of metrics from the customer
     */
    public AloysiusCustomMetricsEvent(@Nonnull final ImmutableMap<String, Double> metrics) {
        Preconditions.checkNotNull(metrics, "metrics");
        mMetrics = getFormattedMetricsFromMap(metrics);
    }

    /**
     * Returns metrics.
     * @return metrics.
     */
    @Nonnull
    public ImmutableMap<String, Double> getMetrics() {
        return mMetrics;
    }

    @Override
    @Nonnull
    public MediaEventType getMediaEventType() {
        return MediaEventType.CustomMetrics;
    }

    @Nonnull
    private ImmutableMap<String, Double> getFormattedMetricsFromMap(@Nonnull final ImmutableMap<String, Double> metrics) {
        final ImmutableMap.Builder<String, Double> formattedMetrics = ImmutableMap.builder();
        final Set<String> addedKeys = new HashSet<>();

        for (final Map.Entry<String, Double> metric : metrics.entrySet()) {
            final String metricKey = JSONUtils.truncateString(metric.getKey(), CUSTOM_METRICS_KEY_STRING_LENGTH);
            // An entry whose truncated key comes back null is dropped rather than reported.
            if (metricKey != null && addedKeys.add(metricKey)) {
                formattedMetrics.put(metricKey, metric.getValue());
            }
        }
        // If two keys truncate to the same string, only the first entry is kept.
        return formattedMetrics.build();
    }
}
