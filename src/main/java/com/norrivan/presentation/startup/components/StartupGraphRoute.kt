/*
 * Serializable argument holder whose defaults are STARTUP, no purchase and an empty error message.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
data class StartupGraphRoute(
    val startDestination: StartupEntryPoint = StartupEntryPoint.STARTUP,
    val startPurchase: Boolean = false,
    val errorMessage: String = "",
)
