/*
 * A serializable data object implementing MainMenuRoute, visible only within this file.
 */
package com.norrivan.presentation.main.components

import kotlinx.serialization.Serializable

@Serializable
private data object LiveTvRoute : MainMenuRoute
