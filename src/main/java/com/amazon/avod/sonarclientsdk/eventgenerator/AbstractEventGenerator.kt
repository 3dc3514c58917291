/*
 * Base class for generators that build one SonarEvent per poll, but only while an enabled flag is
 * set. The flag starts false, `enable` and `disable` set it, and `removeInstance` only clears it.
 * `poll` checks the flag and then hands off to the subclass's `generateEvent`. Subclasses supply a
 * failure metric and a timeout, which the public `failureMetric` and `timeoutInMilliseconds`
 * return. The companion turns a generator class into the device metric types of the event classes
 * it reports.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.SonarEventMonitorBase
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.pvsonaractionservice.metricType
import java.util.LinkedHashSet

public abstract class AbstractEventGenerator : SonarEventGenerator {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        public const val ERROR_MESSAGE_POLLING_DISABLED: String = "Cannot poll while EventGenerator is disabled"

        private val EMPTY_SET: Set<Class<out SonarEvent>> = emptySet()

        /**
         * Finds the static, no-argument `getProcessedEventClasses` on the given class by
         * reflection and calls it with a null receiver. Any exception from the lookup, the call or
         * the cast makes it use `SonarEventMonitorBase`'s list instead.
         */
        public fun getProcessedDeviceMetricsByClass(monitorClass: Class<out SonarEventGenerator>): Collection<metricType> {
            val allProcessedEventClasses = try {
                @Suppress("UNCHECKED_CAST")
                monitorClass.getMethod("getProcessedEventClasses")
                    .invoke(null) as Collection<Class<out SonarEvent>>
            } catch (exception: Exception) {
                SonarEventMonitorBase.getProcessedEventClasses()
            }

            // Metric types are collected into a `LinkedHashSet`, so two event classes that map to
            // the same metric type give one entry, and first-seen order is kept.
            return LinkedHashSet<metricType>().apply {
                allProcessedEventClasses.forEach { eventClass ->
                    SonarEvent.getDeviceMetricsByEventClass(eventClass).forEach(::add)
                }
            }
        }

        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = EMPTY_SET
    }

    /**
     * Because this starts false, `poll` throws until `enable` has been called.
     */
    protected var enabled: Boolean = false

    /** Component method to be sent if polling failure occurs. */
    protected open val pollingFailureMetric: ComponentMethod = ComponentMethod.GENERIC_EVENT

    /** Timeout threshold in milliseconds for polling operation. */
    protected abstract val pollingTimeoutInMilliseconds: Long

    /** Performs event generation when [isEnabled] returns true. */
    public abstract fun generateEvent(): SonarEvent

    /**
     * @throws NotImplementedError
     */
    override fun process(sonarContext: SonarInternalContext) {
        TODO("Not yet implemented")
    }

    /**
     * @throws NotImplementedError
     */
    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        TODO("Not yet implemented")
    }

    override fun removeInstance() = disable()

    override val isEnabled: Boolean get() = enabled

    override fun enable() {
        enabled = true
    }

    override fun disable() {
        enabled = false
    }

    override val failureMetric: ComponentMethod get() = pollingFailureMetric

    override val timeoutInMilliseconds: Long get() = pollingTimeoutInMilliseconds

    /**
     * @throws IllegalStateException
     */
    override fun poll(): SonarEvent {
        // When disabled, this throws `IllegalStateException` with the message above, and
        // `generateEvent` is never reached.
        check(enabled) { ERROR_MESSAGE_POLLING_DISABLED }

        return generateEvent()
    }
}
