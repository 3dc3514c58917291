/*
 * Declares a module-internal serializable data object with no fields, giving a single stateless
 * value.
 */
package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

@Serializable
internal data object ManageSubscriptionMainRoute
