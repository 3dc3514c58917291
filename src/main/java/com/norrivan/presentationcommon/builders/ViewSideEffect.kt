package com.norrivan.presentationcommon.builders

/**
 * Marker interface for view side effects, such as navigation or opening the player.
 */
interface ViewSideEffect
