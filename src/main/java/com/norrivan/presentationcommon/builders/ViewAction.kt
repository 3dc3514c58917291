package com.norrivan.presentationcommon.builders

/**
 * Marker interface for view actions.
 */
interface ViewAction
