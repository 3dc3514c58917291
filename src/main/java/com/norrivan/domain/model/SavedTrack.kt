/*
 * Pairs a track label with its location, and implements java.io.Serializable for Java
 * serialization.
 */
package com.norrivan.domain.model

import java.io.Serializable

data class SavedTrack(
    val label: String,
    val location: String
) : Serializable
