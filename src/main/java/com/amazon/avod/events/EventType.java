package com.amazon.avod.events;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * {@code EventType} should be implemented to define various Event types.
 *
 */
public interface EventType extends MetricParameter {

    /**
     * Metrics report an event type by the same name that is stored in EventData, so the two stay
     * consistent.
     */
    @Nonnull
    @Override
    default String toReportableString() {
        return getName();
    }

    /**
     * @return Event name that will be written in the EventData
     */
    String getName();

}
