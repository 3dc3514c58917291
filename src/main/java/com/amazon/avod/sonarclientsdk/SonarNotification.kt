/*
 * Wraps a typed payload with a message; out T lets SonarNotification<Sub> be used where
 * SonarNotification<Super> is expected.
 */
package com.amazon.avod.sonarclientsdk

interface SonarNotification<out T> {

    enum class SonarNotificationType {
        UxNotification,
        UpdatePreference,
        UpdatedSettings,
        UpdatedCDNInfo,
        PlaybackResumed,
        SessionContext,

        UxObservation
    }

    val type: SonarNotificationType
    val value: T
    val message: String
}
