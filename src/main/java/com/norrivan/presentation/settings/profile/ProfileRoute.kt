/*
 * Names the four profile screens, each paired with a string route value.
 */
package com.norrivan.presentation.settings.profile

internal enum class ProfileRoute(val value: String) {
    PERSONAL_INFO("personal_info"),
    CHANGE_PERSONAL_INFO("change_personal_info"),
    CHANGE_EMAIL("change_email"),
    CHANGE_PASSWORD("change_password")
}
