/*
 * Login-screen actions whose values end in _logIn with a capital I, unlike the login prefix other
 * enums use.
 */
package com.norrivan.presentation.core.datadogTracking

enum class LoginTrackAction(
    override val value: String,
) : TrackAction {
    LOGIN("login_logIn"),
    LWA("loginAmazon_logIn"),
    GSI("signInGoogle_logIn"),
    SIWA("signInApple_logIn"),
    CHOOSE_PLAN("choosePlan_logIn"),
    HELP("help_logIn"),
}
