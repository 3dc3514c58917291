package com.amazon.video.sdk.sonar

import com.amazon.avod.sonarclientsdk.SonarMitigation

/**
 * Listener to get Call back from SonarClientSDK when mitigation is triggered to change the driver
 *
 */
public interface SonarMitigationListener {
    /**
     * Called when a mitigation is triggered.
     *
     * @param notification object containing mitigation info
     */
    public fun onMitigation(notification: SonarMitigation)
}
