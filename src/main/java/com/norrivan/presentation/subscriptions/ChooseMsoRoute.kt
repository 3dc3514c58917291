/*
 * Declares a module-internal serializable data object with no fields, so it serializes with no
 * properties.
 */
package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

@Serializable
internal data object ChooseMsoRoute
