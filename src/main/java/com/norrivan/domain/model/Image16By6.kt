/*
 * Holds medium, large and xlarge image strings; every field has a default, so it can be built with
 * no arguments, and it is Serializable.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Image16By6(
    val medium: String = "",
    val large: String = "",
    val xlarge: String = "",
) : Serializable
