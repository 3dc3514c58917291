/*
 * Holds two nullable image strings, medium and large; either may be absent.
 */
package com.norrivan.data.entity

data class Blur(
    val medium: String?,
    val large: String?
)
