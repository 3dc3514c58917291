package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

/**
 * Internal to this module; a data object carries no fields and has one instance.
 */
@Serializable
internal data object SignInWithAppleRoute
