/*
 * Relays sonar SDK requests to the player's event dispatchers. The listener registers with the SDK
 * at construction only when the sonar SDK and player event generator flags are both on, and
 * terminate undoes that under the same check. Buffer-duration and cluster-label requests go to the
 * optional sonar bus, while notification monitor and mitigation objects go to the main eventBus.
 */
package com.amazon.avod.media.playback.sonar

import com.amazon.avod.content.event.GenerateContentBufferDurationEvent
import com.amazon.avod.content.event.GenerateNetworkClusterLabelEvent
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher
import com.amazon.avod.playback.event.playback.GeneratePlayerBufferDurationEvent
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationActiveMonitor
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationMitigation
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener
import com.amazon.video.sdk.sonar.SonarClientSDK

/**
 * Listens for player events requested by the sonar SDK and posts the matching events
 * to the content and player event buses.
 */
open class PlayerEventGenerator(
    private val eventBus: SingleThreadedEventDispatcher,
    private val sonarPlayerEventBus: SingleThreadedEventDispatcher?,
    private val sonarSDK: SonarClientSDK,
    sonarConfig: SonarConfigInterface,
) : PlayerEventGeneratorListener(), PlayerEventGeneratorInterface {

    /**
     * Read once at construction, so later config changes affect neither registration nor
     * terminate; both flags must be true.
     */
    private val isEnabled: Boolean = sonarConfig.isSonarSdkEnabled
        && sonarConfig.isPlayerEventGeneratorEnabled

    init {
        if (isEnabled) {
            // Registration happens only here, and terminate checks the same flag, so it only
            // unregisters a listener that was registered.
            sonarSDK.registerPlayerEventGeneratorListener(this)
        }
    }

    /**
     * Takes the SDK and config from the MediaSystem singleton; the cast throws ClassCastException
     * if that SDK object is not a SonarClientSDK.
     */
    constructor(
        contentEventBus: SingleThreadedEventDispatcher,
        sonarPlayerEventBus: SingleThreadedEventDispatcher
    ) : this(
        contentEventBus,
        sonarPlayerEventBus,
        MediaSystem.getInstance().sonarClientSDK as SonarClientSDK,
        MediaSystem.getInstance().sonarConfigInterface
    )

    /**
     * Passes null for the sonar bus, so buffer-duration and cluster-label requests are dropped,
     * while notification events still reach eventBus.
     */
    constructor(eventBus: SingleThreadedEventDispatcher) : this(
        eventBus,
        null,
        MediaSystem.getInstance().sonarClientSDK as SonarClientSDK,
        MediaSystem.getInstance().sonarConfigInterface
    )

    /**
     * When disabled this does nothing, so the sonar bus is not shut down either; when enabled, the
     * caller's sonar bus is shut down here.
     */
    override fun terminate() {
        if (isEnabled) {
            sonarSDK.unregisterPlayerEventGeneratorListener(this as PlayerEventGeneratorListener)
            sonarPlayerEventBus?.shutdown()
        }
    }

    /**
     * Both buffer-duration events go to the same sonar bus, content event first, then player
     * event. Any other PlayerEvent value is ignored.
     */
    override fun generatePlayerEvent(event: PlayerEvent) {
        when (event) {
            PlayerEvent.BUFFER_DURATION_EVENT_ON_REQUEST -> {
                PlayerDLog.devf("Sonar post GenerateContentBufferDurationEvent in content bus")
                sonarPlayerEventBus?.postEvent(GenerateContentBufferDurationEvent())
                PlayerDLog.devf("Sonar post GeneratePlayerBufferDurationEvent in player bus")
                sonarPlayerEventBus?.postEvent(GeneratePlayerBufferDurationEvent())
            }
            PlayerEvent.NETWORK_CLUSTER_LABEL_ON_REQUEST -> {
                PlayerDLog.devf("Sonar post GenerateNetworkClusterLabel in content bus")
                sonarPlayerEventBus?.postEvent(GenerateNetworkClusterLabelEvent())
            }
            else -> {}
        }
    }

    override fun processSonarNotificationActiveMonitorEvent(
        event: PlayerEvent,
        sonarNotificationActiveMonitor: SonarNotificationActiveMonitor
    ) {
        // An event type that does not match drops the monitor silently; posting uses eventBus, so
        // it works with the single-bus constructor.
        if (event == PlayerEvent.SONAR_NOTIFICATION_ACTIVE_MONITOR_EVENT) {
            PlayerDLog.devf("Sonar post SonarNotificationActiveMonitor in content bus")
            this.eventBus.postEvent((sonarNotificationActiveMonitor))
        }
    }

    override fun processSonarNotificationMitigationEvent(
        event: PlayerEvent,
        sonarNotificationMitigation: SonarNotificationMitigation
    ) {
        // Same pattern as the monitor path: only the matching type posts, to eventBus.
        if (event == PlayerEvent.SONAR_NOTIFICATION_MITIGATION_EVENT) {
            PlayerDLog.devf("Sonar post SonarNotificationMitigation in content bus")
            this.eventBus.postEvent((sonarNotificationMitigation))
        }
    }
}
