package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation route for the Braze notifications settings screen.
 */
@Serializable
internal data object BrazeNotificationsRoute
