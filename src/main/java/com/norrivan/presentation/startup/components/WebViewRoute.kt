/*
 * Declares a module-internal serializable value type that holds a name and a URL string.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
internal data class WebViewRoute(val name: String, val url: String)
