/*
 * Serializable pair of name and url, both required, since neither has a default.
 */
package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

@Serializable
internal data class MsoLoginWebViewRoute(
    val name: String,
    val url: String,
)
