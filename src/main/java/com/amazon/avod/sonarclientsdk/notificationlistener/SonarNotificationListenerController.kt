/*
 * Maintains one list of UX event listeners and delivers each notification to all of them; the
 * SonarComponent hooks do nothing except removeInstance, which empties the list.
 */
package com.amazon.avod.sonarclientsdk.notificationlistener

import com.amazon.avod.sonarclientsdk.SonarNotification
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.video.sdk.sonar.SonarUxEventListener
import com.google.common.annotations.VisibleForTesting

/**
 * Manager of callbacks to send Notifications to registered listeners.
 */
class SonarNotificationListenerController : SonarComponent {

    @VisibleForTesting
    val listeners: MutableList<SonarUxEventListener> = mutableListOf()

    override fun removeInstance() {
        listeners.clear()
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {}

    override fun process(sonarContext: SonarInternalContext) {}

    @Synchronized
    fun addListener(listener: SonarUxEventListener) {
        // Duplicate registration is skipped, so a listener is called once per notification.
        if (listeners.contains(listener).not()) {
            listeners.add(listener)
        }
    }

    @Synchronized
    fun removeListener(listener: SonarUxEventListener) {
        listeners.remove(listener)
    }

    fun propagateNotification(notification: SonarNotification<Any>) {
        // The snapshot is taken under the monitor and the callbacks run without it, so a listener
        // that changes the list neither blocks nor breaks this loop.
        for (listener in synchronized(this) { listeners.toList() }) {
            listener.onUxNotification(notification)
        }
    }
}
