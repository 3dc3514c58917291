package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.aggregator.SonarEventAggregator
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInterruptibleComponent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod

/**
 * Base interface for all SonarEvent related monitors.
 *
 * Aggregator is used to aggregate the events.
 */

interface SonarEventMonitor : SonarInterruptibleComponent {
    /**
     * instance of {@link SonarEventAggregator}
     */
    val aggregator: SonarEventAggregator

    /**
     * ComponentMethod under which this monitor's failures are reported; each monitor shown
     * supplies its own value.
     */
    val failureMetric: ComponentMethod

    /**
     * Event classes handled by {@link SonarEventMonitor}
     */
    interface SonarEventMonitorCompanionObject {
        /**
         * Implemented by monitor companions so the handled event types can be read without an
         * instance.
         */
        fun getProcessedEventClasses(): Collection<Class<out SonarEvent>>
    }
}
