/*
 * Serializable public data object with one instance and no fields, unlike the internal route
 * classes.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
data object StartupRoute
