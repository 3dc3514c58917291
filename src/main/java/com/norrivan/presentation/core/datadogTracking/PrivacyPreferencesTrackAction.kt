/*
 * Single confirm action whose value uses the singular privacyPreference suffix.
 */
package com.norrivan.presentation.core.datadogTracking

enum class PrivacyPreferencesTrackAction(
    override val value: String,
) : TrackAction {
    CONFIRM("confirm_privacyPreference"),
}
