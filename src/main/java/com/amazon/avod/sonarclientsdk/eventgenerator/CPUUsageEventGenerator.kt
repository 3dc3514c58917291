/*
 * Builds CPU usage events from a `CPUInfo`. The `CPUInfo` is made with its default constructor the
 * first time `cpuInfo` is read, unless a test assigned one earlier, and the same instance is used
 * for every later event.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.event.CPUUsageEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.util.CPUInfo
import com.google.common.annotations.VisibleForTesting

public class CPUUsageEventGenerator : AbstractEventGenerator() {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(CPUUsageEvent::class.java)
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.CPU_EVENT
    override val pollingTimeoutInMilliseconds: Long = 1000


    /**
     * This stays null until the first read of `cpuInfo` or the first assignment to it.
     */
    private var lazyCPUInfoProvider: CPUInfo? = null

    @VisibleForTesting
    internal var cpuInfo: CPUInfo
        set(value) {
            lazyCPUInfoProvider = value
        }
        get() {
            // Only the first read creates a `CPUInfo`. After that, the stored instance is
            // returned, and the setter accepts only non-null values, so the `!!` below cannot
            // fail.
            if (lazyCPUInfoProvider == null) {
                lazyCPUInfoProvider = CPUInfo()
            }
            return lazyCPUInfoProvider!!
        }

    override fun generateEvent(): CPUUsageEvent = CPUUsageEvent(cpuInfo)
}
