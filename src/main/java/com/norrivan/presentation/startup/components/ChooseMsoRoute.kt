package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

/**
 * A data object carries no fields and has one instance.
 */
@Serializable
internal data object ChooseMsoRoute
