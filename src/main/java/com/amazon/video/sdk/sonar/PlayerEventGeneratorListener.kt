package com.amazon.video.sdk.sonar

import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationActiveMonitor
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationMitigation

/**
 * Listener which supports bootstrapping Sonar with Player events and sending to Sonar.
 */
public abstract class PlayerEventGeneratorListener {
    /**
     * Only the two SONAR_NOTIFICATION_* constants have matching process methods below. Those
     * methods default to empty bodies, so a subclass that overrides only generatePlayerEvent
     * silently drops active monitor and mitigation payloads. Adding a constant here breaks any
     * exhaustive when expression over PlayerEvent in subclasses until it handles the new case.
     */
    public enum class PlayerEvent {
        BUFFER_DURATION_EVENT_ON_REQUEST,
        SYE_METRICS_ON_REQUEST,
        NETWORK_CLUSTER_LABEL_ON_REQUEST,
        SONAR_NOTIFICATION_ACTIVE_MONITOR_EVENT,
        SONAR_NOTIFICATION_MITIGATION_EVENT
    }

    /**
     * Called whenever a player event is generated.
     *
     * @param event Player event generated. [PlayerEvent] for more details
     */
    public abstract fun generatePlayerEvent(event: PlayerEvent)

    /**
     * Called when active monitor is registered with Sonar so player can post associated events
     *
     * @param event Player event to be processed for sending an active monitor event to Sonar.
     * @param sonarNotificationActiveMonitor Represents an active monitor.
     */
    public open fun processSonarNotificationActiveMonitorEvent(
        event: PlayerEvent,
        sonarNotificationActiveMonitor: SonarNotificationActiveMonitor
    ) {
    }

    /**
     * Called when a Sonar Mitigation is generated so player can post associated events
     *
     * @param event Player event to be processed for sending a Sonar Mitigation to Sonar.
     * @param sonarNotificationMitigation Represents the mitigation.
     */
    public open fun processSonarNotificationMitigationEvent(
        event: PlayerEvent,
        sonarNotificationMitigation: SonarNotificationMitigation
    ) {
    }
}
