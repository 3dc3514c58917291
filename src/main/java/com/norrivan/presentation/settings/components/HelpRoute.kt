package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation route for the Help screen.
 */
@Serializable
internal data object HelpRoute
