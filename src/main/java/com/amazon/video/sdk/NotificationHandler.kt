package com.amazon.video.sdk

/**
 * Push Notification interface that will be used to pass notifications from Android OS to PlayerSdk
 */
interface NotificationHandler {
    /**
     * Called upon an incoming notification. Indicates to the push notifications manager that there is
     * an incoming notification for this device.
     *
     * @param commandType Type of incoming notification command.
     * @param payload Payload of this notification.
     */
    fun onNotificationReceived(commandType: String, payload: String)
}
