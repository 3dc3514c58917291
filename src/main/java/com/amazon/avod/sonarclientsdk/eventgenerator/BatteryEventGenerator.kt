/*
 * Builds a battery event from the stored Android `Context` on every poll, through
 * `BatteryEvent.Factory`.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import android.content.Context
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.event.BatteryEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod

public class BatteryEventGenerator(private var context: Context) : AbstractEventGenerator() {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(BatteryEvent::class.java)
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.BATTERY_EVENT
    override val pollingTimeoutInMilliseconds: Long = 1000

    /**
     * Nothing is cached, so each poll makes a new factory call and gets a new event.
     */
    override fun generateEvent(): BatteryEvent = BatteryEvent.Factory.create(context)
}
