/*
 * Serializable key naming the nested profile graph in the navigation setup.
 */
package com.norrivan.presentation.settings.profile.components

import kotlinx.serialization.Serializable

@Serializable
data object ProfileRoute
