/*
 * Gathers audio content buffer duration events from the platform layer into the inherited
 * aggregator. A Guava-subscribed handler adds each SonarAudioContentBufferDurationEvent inside
 * runThroughExceptionHandler. The companion object reports that class as the only processed event
 * type. As with the signal strength monitor, no init block calls enable() here.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.SonarAudioContentBufferDurationEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.google.common.eventbus.Subscribe
import kotlin.jvm.JvmStatic

/**
 * Monitor interface for [SonarAudioContentBufferDurationEvent] events.
 */
class SonarAudioContentBufferDurationEventMonitor(
    eventBus: SonarEventBus,
    private val sonarContext: SonarInternalContext,
    exceptionHandler: SonarExceptionHandler
) : SonarEventMonitorBase(eventBus, exceptionHandler) {

    /**
     * Replaces the base class's polling failure metric with this monitor's ComponentMethod
     * constant.
     */
    override var pollingFailureMetric: ComponentMethod = ComponentMethod.SONAR_CONTENT_BUFFER_DURATION_EVENT

    @Subscribe
    fun handleSonarContentBufferDurationEvent(event: SonarAudioContentBufferDurationEvent) = runThroughExceptionHandler {
        this.aggregator.add(event)
    }

    /**
     * The returned set holds exactly one class, and JvmStatic makes the getter callable as a
     * static method from Java.
     */
    companion object : SonarEventMonitor.SonarEventMonitorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(SonarAudioContentBufferDurationEvent::class.java)
    }
}
