package com.norrivan.presentation.startup.components

import kotlinx.serialization.Serializable

/**
 * Private to this file; a data object carries no fields and has one instance.
 */
@Serializable
private data object SignInWithAppleRoute
