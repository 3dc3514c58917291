/*
 * Serializable login arguments: both fields have defaults, so LoginRoute() needs no values.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
internal data class LoginRoute(
    val startPurchase: Boolean = false,
    val errorMessage: String = "",
)
