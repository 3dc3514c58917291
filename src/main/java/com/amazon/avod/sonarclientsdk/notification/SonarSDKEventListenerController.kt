/*
 * Keeps two separate registries of client callbacks, one for UX notifications and one for
 * mitigations, and hands each incoming notification or mitigation to every listener registered at
 * that moment. Adding and removing are serialized on the instance monitor. Propagation copies the
 * list under that monitor and then calls listeners outside it, so a callback may register or
 * remove listeners without disturbing the loop in progress. The preference and processing hooks do
 * nothing here, and removeInstance empties both lists.
 */
package com.amazon.avod.sonarclientsdk.notification

import com.amazon.avod.sonarclientsdk.SonarMitigation
import com.amazon.avod.sonarclientsdk.SonarNotification
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.video.sdk.sonar.SonarMitigationListener
import com.amazon.video.sdk.sonar.SonarUxEventListener
import com.google.common.annotations.VisibleForTesting

internal class SonarSDKEventListenerController : SonarComponent {

    @VisibleForTesting
    val notificationListeners: MutableList<SonarUxEventListener> = mutableListOf()
    @VisibleForTesting
    val mitigationListeners: MutableList<SonarMitigationListener> = mutableListOf()

    override fun removeInstance() {
        notificationListeners.clear()
        mitigationListeners.clear()
    }

    /* Notification SDK to client data-flow */

    @Synchronized
    fun addNotificationListener(listener: SonarUxEventListener) {
        // A listener already present is ignored, so each one receives a given notification once.
        if (!notificationListeners.contains(listener)) {
            notificationListeners.add(listener)
        }
    }

    @Synchronized
    fun removeNotificationListener(listener: SonarUxEventListener) {
        notificationListeners.remove(listener)
    }

    fun propagateNotification(notification: SonarNotification<Any>) {
        for (listener in synchronized(this) { notificationListeners.toList() }) {
            listener.onUxNotification(notification)
        }
    }

    /* Mitigation SDK to client data-flow */

    @Synchronized
    fun addMitigationListener(listener: SonarMitigationListener) {
        // Same duplicate check as for notifications: one call per mitigation per listener.
        if (!mitigationListeners.contains(listener)) {
            mitigationListeners.add(listener)
        }
    }

    @Synchronized
    fun removeMitigationListener(listener: SonarMitigationListener) {
        mitigationListeners.remove(listener)
    }

    fun propagateMitigation(mitigation: SonarMitigation) {
        for (listener in synchronized(this) { mitigationListeners.toList() }) {
            listener.onMitigation(mitigation)
        }
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {}

    override fun process(sonarContext: SonarInternalContext) {}

}
