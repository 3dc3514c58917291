/*
 * Profile screen actions; SAVE_PERSONAL_INFO carries the changePersonalInfo suffix, unlike the
 * three values suffixed _profile.
 */
package com.norrivan.presentation.core.datadogTracking

enum class ProfileTrackAction(
    override val value: String,
) : TrackAction {
    CHANGE_PERSONAL_INFO("changePersonalInfo_profile"),
    CHANGE_EMAIL("changeEmail_profile"),
    CHANGE_PASSWORD("changePassword_profile"),
    SAVE_PERSONAL_INFO("save_changePersonalInfo"),
}
