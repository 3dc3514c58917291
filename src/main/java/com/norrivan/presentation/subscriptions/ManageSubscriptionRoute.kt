/*
 * Serializable object route that identifies the whole subscription navigation graph.
 */
package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

@Serializable
internal data object ManageSubscriptionRoute
