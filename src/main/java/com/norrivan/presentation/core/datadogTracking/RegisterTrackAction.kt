/*
 * Account-creation actions whose values end in _createAccount rather than using the enum's
 * Register wording.
 */
package com.norrivan.presentation.core.datadogTracking

enum class RegisterTrackAction(
    override val value: String,
) : TrackAction {
    CONTINUE("continue_createAccount"),
    GSI("signInGoogle_createAccount"),
    LOG_IN("login_createAccount"),
}
