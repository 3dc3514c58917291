/*
 * Declares a public serializable data class that carries one string, changePlanNotSupportedReason.
 */
package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

@Serializable
data class ChangePlanRoute(val changePlanNotSupportedReason: String)
