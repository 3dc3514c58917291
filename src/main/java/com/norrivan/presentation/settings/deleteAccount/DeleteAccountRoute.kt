/*
 * Serializable type-safe route that names the nested account-deletion graph.
 */
package com.norrivan.presentation.settings.deleteAccount

import kotlinx.serialization.Serializable

@Serializable
data object DeleteAccountRoute
