/*
 * Implements SonarNotification as a plain holder of type, message and value; the secondary
 * constructor sets the type to UxNotification.
 */
package com.amazon.avod.sonarclientsdk.notification

import com.amazon.avod.sonarclientsdk.SonarNotification

internal class SonarNotificationImpl<T>(override val type: SonarNotification.SonarNotificationType, override val message: String, override val value: T) : SonarNotification<T> {

    internal constructor(message: String, value: T) : this(SonarNotification.SonarNotificationType.UxNotification, message, value)
}
