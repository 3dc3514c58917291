/*
 * Declares a module-internal serializable singleton with no fields, as a plain object without
 * data-generated toString or equals.
 */
package com.norrivan.presentation.subscriptions

import kotlinx.serialization.Serializable

@Serializable
internal object ChoosePlanRoute
