/*
 * Defines a stateless, serializable key naming the legal menu route.
 */
package com.norrivan.presentation.settings.legal

import kotlinx.serialization.Serializable

@Serializable
internal data object LegalMenuRoute
