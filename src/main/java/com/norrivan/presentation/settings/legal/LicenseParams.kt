/*
 * Serializable value that pairs a library string with its license string.
 */
package com.norrivan.presentation.settings.legal

import kotlinx.serialization.Serializable

@Serializable
internal data class LicenseParams(
    val license: String,
    val library: String,
)
