package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation route for the "Connect your TV" screen.
 */
@Serializable
internal data object ConnectYourTvRoute
