/*
 * Declares a payload-free, serializable singleton used as a type-safe navigation route.
 */
package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

@Serializable
internal data object EnvironmentRoute
