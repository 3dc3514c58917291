/*
 * Serializable route data pairing a url string with a name.
 */
package com.norrivan.presentation.settings.components

import kotlinx.serialization.Serializable

@Serializable
internal data class WebViewRoute(
    val url: String,
    val name: String
)
