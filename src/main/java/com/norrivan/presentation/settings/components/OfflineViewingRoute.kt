package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation route for the Offline Viewing screen.
 */
@Serializable
internal data object OfflineViewingRoute
