package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation route for the Parental Control screen. The route carries no payload.
 */
@Serializable
internal data object ParentalControlRoute
