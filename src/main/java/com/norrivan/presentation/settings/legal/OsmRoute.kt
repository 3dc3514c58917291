/*
 * Declares a field-less serializable singleton, so its type alone carries meaning.
 */
package com.norrivan.presentation.settings.legal

import kotlinx.serialization.Serializable

@Serializable
internal data object OsmRoute
