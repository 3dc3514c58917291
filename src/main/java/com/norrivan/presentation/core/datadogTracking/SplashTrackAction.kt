/*
 * Supplies the single splash action name, ACCESS_RESTRICTED_UNDER_13, as a TrackAction string.
 */
package com.norrivan.presentation.core.datadogTracking

enum class SplashTrackAction(override val value: String) : TrackAction {

    ACCESS_RESTRICTED_UNDER_13("accessRestrictedUnder13_splash")
}
