/*
 * Like Image2By3, it has just medium and large defaulted strings and is Serializable.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Image4By3(
    val medium: String = "",
    val large: String = "",
) : Serializable
