package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

/**
 * Takes no arguments, so it serializes as one fixed value without fields.
 */
@Serializable
private data object ManageSubscriptionMainRoute
