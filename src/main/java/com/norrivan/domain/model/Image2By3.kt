/*
 * Holds only medium and large strings, with no xlarge field, each defaulted and Serializable.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class Image2By3(
    val medium: String = "",
    val large: String = "",
) : Serializable
