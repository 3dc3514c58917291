/*
 * Serializable route value carrying a single email string as its only argument.
 */
package com.norrivan.presentation.settings.profile.components

import kotlinx.serialization.Serializable

@Serializable
internal data class ChangeEmailRoute(val email: String)
