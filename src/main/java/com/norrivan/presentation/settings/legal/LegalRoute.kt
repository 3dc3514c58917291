/*
 * Serializable route object that names the nested legal navigation graph.
 */
package com.norrivan.presentation.settings.legal

import kotlinx.serialization.Serializable

@Serializable
data object LegalRoute
