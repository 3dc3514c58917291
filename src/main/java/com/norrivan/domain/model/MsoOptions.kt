/*
 * Display options for an MSO, where showLogo stays false unless set.
 */
package com.norrivan.domain.model

data class MsoOptions(
        val showLogo: Boolean = false
)
