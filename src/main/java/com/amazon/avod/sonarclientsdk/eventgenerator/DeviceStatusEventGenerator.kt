/*
 * Builds a device status event from the reader on each poll. The event combines thermal status,
 * the power-save flag, and current and maximum memory for both the app and native sides.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.event.DeviceStatusEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader

public class DeviceStatusEventGenerator(private val deviceStatusReader: DeviceStatusReader) : AbstractEventGenerator() {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(DeviceStatusEvent::class.java)
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.DEVICE_STATUS_EVENT
    override val pollingTimeoutInMilliseconds: Long = 1000

    /**
     * The six reader calls run in argument order on every poll, and none of their results is
     * cached. Any exception a reader call throws propagates out of `poll`.
     */
    override fun generateEvent(): DeviceStatusEvent = DeviceStatusEvent(
        deviceStatusReader.getCurrentThermalStatus(),
        deviceStatusReader.isPowerSaveMode(),
        deviceStatusReader.getAppCurMemoryMB(),
        deviceStatusReader.getAppMaxMemoryMB(),
        deviceStatusReader.getNativeCurMemoryMB(),
        deviceStatusReader.getNativeMaxMemoryMB()
    )
}
