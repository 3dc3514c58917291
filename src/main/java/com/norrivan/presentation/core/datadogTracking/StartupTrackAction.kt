/*
 * Supplies the four startup action names; each value ends in _startup, and RESTORE_PURCHASE sends
 * restore_startup.
 */
package com.norrivan.presentation.core.datadogTracking

enum class StartupTrackAction(override val value: String) : TrackAction {

    BROWSE("browse_startup"),
    SUBSCRIBE("subscribe_startup"),
    LOGIN("login_startup"),
    RESTORE_PURCHASE("restore_startup")
}
