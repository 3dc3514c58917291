/*
 * Wraps a player event together with a SonarNotificationMitigation so both travel as one
 * SonarEvent tagged with the SonarNotificationMitigationEvent type.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationMitigation
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

/**
 * Container for SONAR Notification Mitigation information which needs to be sent to any interested party.
 */
public class SonarNotificationMitigationEvent(
        public val event: PlayerEventGeneratorListener.PlayerEvent,
        public val sonarNotificationMitigation: SonarNotificationMitigation)
    : SonarEvent(SonarEventType.SonarNotificationMitigationEvent) {
    /**
     * Factory to create a [SonarNotificationMitigationEvent].
     */
    public abstract class Factory {
        public companion object {
            /**
             * Passes both arguments to the constructor unchanged and does no checks. Because it
             * sits on the companion of the abstract Factory, callers use Factory.createEvent
             * without creating an instance.
             */
            public fun createEvent(event: PlayerEventGeneratorListener.PlayerEvent, sonarNotificationMitigation: SonarNotificationMitigation): SonarNotificationMitigationEvent {
                return SonarNotificationMitigationEvent(event, sonarNotificationMitigation)
            }
        }
    }
}
