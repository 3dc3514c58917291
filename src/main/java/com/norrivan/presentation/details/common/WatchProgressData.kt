/*
 * Holds a float progress value together with its label text.
 */
package com.norrivan.presentation.details.common

data class WatchProgressData(
    val progress: Float,
    val text: String
)
