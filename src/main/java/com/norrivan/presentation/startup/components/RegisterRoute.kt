/*
 * Serializable single flag that defaults to false, so RegisterRoute() needs no arguments.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
internal data class RegisterRoute(
    val isOnLinkProviderFlow: Boolean = false,
)
