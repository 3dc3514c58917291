package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

/**
 * Every flag defaults to false, so fields left out when decoding also come back false.
 */
@Serializable
data class SettingsRoute(
    val navigateToHelp: Boolean = false,
    val navigateToConnectYourTv: Boolean = false,
    val navigateToBrazeNotifications: Boolean = false
)
