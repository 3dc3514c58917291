/*
 * On every poll, produces a request asking the player for SYE metrics, carrying the fixed
 * SYE_METRICS_ON_REQUEST player event and keeping no state between polls.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.event.SonarSyeMetricsEvent
import com.amazon.avod.sonarclientsdk.platform.event.SyeMetricsRequestEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

import kotlin.jvm.JvmStatic

/**
 * Polls for [SyeMetricsRequestEvent]s, which request SYE metrics data from the player.
 */
internal class SyeMetricsRequestEventGenerator : AbstractEventGenerator() {

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.SYE_METRICS_REQUEST_EVENT

    override fun generateEvent(): SyeMetricsRequestEvent {
        // No computation necessary; just post the event constructor directly
        return SyeMetricsRequestEvent(PlayerEventGeneratorListener.PlayerEvent.SYE_METRICS_ON_REQUEST)
    }

    /**
     * Reported polling period of 1000 ms.
     */
    override val pollingTimeoutInMilliseconds: Long = 1000L

    /**
     * Declares SonarSyeMetricsEvent as the only event class this generator produces.
     */
    companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> {
            return setOf(SonarSyeMetricsEvent::class.java)
        }
    }
}
