/*
 * Holds medium and large string values, either of which may be null.
 */
package com.norrivan.data.entity

data class DarkBlur(
    val medium: String?,
    val large: String?
)
