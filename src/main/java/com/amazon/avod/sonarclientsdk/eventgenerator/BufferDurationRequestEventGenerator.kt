/*
 * Produces a buffer-duration request event on each poll. The event carries the fixed on-request
 * player event type and takes no input from state. The class it generates differs from the three
 * classes its companion reports.
 */
package com.amazon.avod.sonarclientsdk.eventgenerator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.event.BufferDurationRequestEvent
import com.amazon.avod.sonarclientsdk.platform.event.SonarAudioContentBufferDurationEvent
import com.amazon.avod.sonarclientsdk.platform.event.SonarPlayerBufferDurationEvent
import com.amazon.avod.sonarclientsdk.platform.event.SonarVideoContentBufferDurationEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

public class BufferDurationRequestEventGenerator () : AbstractEventGenerator() {
    public companion object : SonarEventGenerator.SonarEventGeneratorCompanionObject {
        /**
         * Three event classes are reported here, not `BufferDurationRequestEvent`. The base
         * companion's metric lookup therefore collects the device metrics of these three classes.
         */
        @JvmStatic
        override fun getProcessedEventClasses(): Collection<Class<out SonarEvent>> = setOf(
                    SonarVideoContentBufferDurationEvent::class.java,
                    SonarAudioContentBufferDurationEvent::class.java,
                    SonarPlayerBufferDurationEvent::class.java
                )
    }

    override val pollingFailureMetric: ComponentMethod = ComponentMethod.BUFFER_DURATION_REQUEST_EVENT
    override val pollingTimeoutInMilliseconds: Long = 1000

    /**
     * Every poll returns a new event with the same `BUFFER_DURATION_EVENT_ON_REQUEST` type,
     * because the event has no other input.
     */
    override fun generateEvent(): BufferDurationRequestEvent =
        BufferDurationRequestEvent(PlayerEventGeneratorListener.PlayerEvent.BUFFER_DURATION_EVENT_ON_REQUEST)
}
