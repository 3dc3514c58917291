package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationActiveMonitor
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

/**
 * Container for any SONAR Notification Active Monitor information which needs to be sent to any interested party.
 */
public class SonarNotificationActiveMonitorEvent(
        public val event: PlayerEventGeneratorListener.PlayerEvent,
        public val sonarNotificationActiveMonitor: SonarNotificationActiveMonitor)
    : SonarEvent(SonarEventType.SonarNotificationActiveMonitorEvent) {
    /**
     * Factory to create a [SonarNotificationActiveMonitorEvent].
     */
    public abstract class Factory {
        /**
         * Holding createEvent in the companion of an abstract class lets callers write
         * Factory.createEvent(...) without ever creating a Factory.
         */
        public companion object {
            public fun createEvent(event: PlayerEventGeneratorListener.PlayerEvent, sonarNotificationActiveMonitor: SonarNotificationActiveMonitor): SonarNotificationActiveMonitorEvent {
                // No timestamp is passed here, so the event's time comes from the single-argument
                // SonarEvent constructor.
                return SonarNotificationActiveMonitorEvent(event, sonarNotificationActiveMonitor)
            }
        }
    }
}
