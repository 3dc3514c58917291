package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.aggregator.SonarEventAggregator
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.pvsonaractionservice.metricType

/**
 * Base class for all Sonar event monitors.
 */
abstract class SonarEventMonitorBase(protected val eventBus: SonarEventBus, protected val exceptionHandler: SonarExceptionHandler) : SonarEventMonitor {
    /**
     * Set only through enable() and disable(), so it always matches whether this monitor is
     * registered on the event bus.
     */
    var isEnabled: Boolean = false
        protected set

    protected open var pollingFailureMetric: ComponentMethod = ComponentMethod.GENERIC_EVENT

    override fun enable() {
        // The guard keeps registration paired, so a repeated enable() never registers this monitor
        // twice.
        if (isEnabled) {
            return // no-op
        }
        eventBus.registerEventBusHandler(this)
        isEnabled = true
    }

    override fun disable() {
        // The guard means disable() never unregisters a monitor that was not registered.
        if (isEnabled.not()) {
            return // no-op
        }
        eventBus.unregisterEventBusHandler(this)
        isEnabled = false
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        //no-op by default
    }

    /**
     * Every monitor hands events to the same shared EventAggregator instance.
     */
    override val aggregator: SonarEventAggregator
        get() = EventAggregator.INSTANCE as SonarEventAggregator

    override val failureMetric: ComponentMethod
        get() = pollingFailureMetric

    /**
     * Processing a context only enables the monitor; after that, events arrive through the event
     * bus subscriptions.
     */
    override fun process(sonarContext: SonarInternalContext) {
        enable()
    }

    override fun removeInstance() {
        disable()
    }

    /**
     * Failures inside runnable are counted under PASSIVE_EVENT_MONITOR, tagged with this monitor's
     * failure metric.
     */
    internal fun runThroughExceptionHandler(runnable: () -> Unit): Unit? {
        return exceptionHandler.run(SonarCounterMetric.PASSIVE_EVENT_MONITOR, failureMetric, runnable)
    }

    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        private val EMPTY_SET: Set<Class<out SonarEvent>> = setOf()

        /**
         * Returns the set of event classes which are processed by this event monitor. Event monitors which do not
         * override this method do not process any events and thus are only polled.
         *
         * @return A set of SonarEvent classes sub-types that are processed by this class.
         */
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return EMPTY_SET
        }

        /**
         * Returns the set of distinct device metrics which will be collected during this event monitor process method.
         *
         * @return A set of distinct metricType instances which will be collected.
         */
        fun getProcessedDeviceMetricsByClass(monitorClass: Class<out SonarEventMonitorBase>): Collection<metricType> {
            var processedEvents: Collection<Class<out SonarEvent>>
            // For a static method, reflection ignores the receiver passed to invoke. The lookup
            // only finds monitors whose companion method is marked @JvmStatic. Otherwise it
            // throws, and the empty base set is used.
            try {
                @Suppress("UNCHECKED_CAST")
                processedEvents = monitorClass.getMethod("getProcessedEventClasses").invoke(0) as Collection<Class<out SonarEvent>>
            } catch (e: Exception) {
                processedEvents = getProcessedEventClasses()
            }

            // LinkedHashSet keeps one copy of a metric shared by several events, in first-seen
            // order.
            val deviceMetrics = LinkedHashSet<metricType>()
            for (event in processedEvents) {
                for (deviceMetric in SonarEvent.getDeviceMetricsByEventClass(event)) {
                    deviceMetrics.add(deviceMetric)
                }
            }
            return deviceMetrics
        }
    }
}
