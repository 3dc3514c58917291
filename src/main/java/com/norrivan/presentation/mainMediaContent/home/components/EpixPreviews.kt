package com.norrivan.presentation.mainMediaContent.home.components

/**
 * Marker annotation placed on preview composables of the home components.
 */
annotation class EpixPreviews
