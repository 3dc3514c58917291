package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

/**
 * Container for SYE Metrics Data Request information which needs to be sent to any interested party.
 */
public class SyeMetricsRequestEvent(public val event: PlayerEventGeneratorListener.PlayerEvent)
    : SonarEvent(SonarEventType.SyeMetricsRequestEvent) {
    /**
     * Factory to create a [SyeMetricsRequestEvent].
     */
    public abstract class Factory {
        public companion object {
            /**
             * Reached as Factory.createEvent(...), and the abstract Factory is never instantiated.
             * The event carries only the player event, with no timestamp passed to SonarEvent.
             */
            public fun createEvent(event: PlayerEventGeneratorListener.PlayerEvent): SyeMetricsRequestEvent {
                return SyeMetricsRequestEvent(event)
            }
        }
    }
}
