/*
 * Holds a logo, an MSO logo, its visibility flag and URL.
 */
package com.norrivan.presentation.main

data class MgmLogos(
    val logo: String,
    val msoLogo: String,
    val showMsoLogo: Boolean,
    val msoUrl: String
)
