/*
 * Supplies the log-in and log-out action names sent from settings, each ending in _settings.
 */
package com.norrivan.presentation.core.datadogTracking

enum class SettingsTrackAction(override val value: String) : TrackAction {

    LOG_IN("logIn_settings"),
    LOG_OUT("logOut_settings")
}
