package com.norrivan.presentationcommon.builders

/**
 * Marker interface for UI state.
 */
interface UiState
