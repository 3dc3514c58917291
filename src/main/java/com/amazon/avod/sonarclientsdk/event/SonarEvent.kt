package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.metricType
import java.util.concurrent.TimeUnit

/**
 * A very simple base class for Sonar events to extend which provies basic devicemetrics
 * by default.
 */
open class SonarEvent @JvmOverloads constructor(
    type: SonarEventType,
    timestampInNanos: Long = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())
) : com.amazon.avod.sonarclientsdk.SonarEvent, Comparable<SonarEvent> {
    private val eventType: SonarEventType = type
    /**
     * The default timestamp has millisecond precision, so its last six digits are zero: 1_234 ms
     * becomes 1_234_000_000 ns.
     */
    protected val timestampInNanoseconds: Long = timestampInNanos

    override val type: SonarEventType
        get() = eventType

    /** The time at which the event occurred as (Unix time in nanoseconds). */
    override val timestampInNanos: Long
        get() = timestampInNanoseconds

    override val timestampInMilliseconds: Long
        // The conversion truncates, so 1_999_999 ns gives 1 ms.
        get() = TimeUnit.NANOSECONDS.toMillis(timestampInNanoseconds)

    override fun compareTo(event: SonarEvent): Int {
        // Orders by timestamp first and breaks ties by type.
        return compareValuesBy(this, event, SonarEvent::timestampInNanos, SonarEvent::type)
    }

    open fun deconstruct(): Map<metricType, Any?> = hashMapOf()

    companion object : SonarEventCompanionObject {
        private val EMPTY_LIST = setOf<metricType>()

        /**
         * Returns the Sonar [metricType] of each data field that represents devicemetrics associated
         * with an event of this type.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Set<metricType> = EMPTY_LIST

        /**
         * Returns the Sonar [metricType] of each data field that represents devicemetrics associated
         * with an event of the provided [eventClass].
         */
        fun getDeviceMetricsByEventClass(eventClass: Class<out SonarEvent>): Collection<metricType> {
            return try {
                // getDeclaredMethod sees only methods declared on eventClass itself, and
                // invoke(null) needs a static method. A subclass without its own @JvmStatic
                // getDeviceMetrics gets the empty base set.
                val method = eventClass.getDeclaredMethod("getDeviceMetrics")
                method.invoke(null) as Collection<metricType>
            } catch (exception: Exception) {
                // Fall back to the base device metrics on any failure.
                getDeviceMetrics()
            }
        }
    }
}
