/*
 * Serializable route data holding an optional search term, which is null when omitted.
 */
package com.norrivan.presentation.main.components

import kotlinx.serialization.Serializable

@Serializable
data class SearchRoute(val searchTerm: String? = null)
