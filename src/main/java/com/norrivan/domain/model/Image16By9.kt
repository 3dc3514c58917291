/*
 * Same shape as Image16By6: medium, large and xlarge strings with defaults, Serializable, but a
 * distinct type.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Image16By9(
    val medium: String = "",
    val large: String = "",
    val xlarge: String = "",
) : Serializable
