/*
 * Serializable singleton route with no arguments; one shared instance stands for it.
 */
package com.norrivan.presentation.settings.profile.components

import kotlinx.serialization.Serializable

@Serializable
internal object ProfileMainRoute
