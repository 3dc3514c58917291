/*
 * Declares a serializable singleton with no fields, so it carries no arguments.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
data object LandingRoute
