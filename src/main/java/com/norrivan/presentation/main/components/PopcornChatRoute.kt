/*
 * Serializable navigation route with no arguments, so one object instance serves every navigation.
 */
package com.norrivan.presentation.main.components

import kotlinx.serialization.Serializable

@Serializable
data object PopcornChatRoute
