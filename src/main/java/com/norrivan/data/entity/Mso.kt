/*
 * Names, logos and options are required; only url may be null.
 */
package com.norrivan.data.entity

/**
 * A TV provider (MSO) as the backend returns it.
 */
data class Mso(
    val name: String,
    val longName: String,
    val url: String?,
    val logos: MsoLogos,
    val options: MsoOptions
)

/**
 * Each logo size defaults to null.
 */
data class MsoLogos(
    val large: String? = null,
    val medium: String? = null,
    val small: String? = null
)

/**
 * showLogo defaults to false when not given.
 */
data class MsoOptions(val showLogo: Boolean = false)
