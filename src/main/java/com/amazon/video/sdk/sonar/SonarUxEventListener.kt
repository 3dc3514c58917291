/*
 * Callback for Sonar UX notifications, registered through SonarFeature.onUxNotification.
 */
package com.amazon.video.sdk.sonar

import com.amazon.avod.sonarclientsdk.SonarNotification

public interface SonarUxEventListener {
    public fun onUxNotification(notification: SonarNotification<Any>)
}
