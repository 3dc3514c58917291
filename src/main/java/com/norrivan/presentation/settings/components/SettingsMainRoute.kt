package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation route for the Settings Main screen.
 */
@Serializable
internal data object SettingsMainRoute
