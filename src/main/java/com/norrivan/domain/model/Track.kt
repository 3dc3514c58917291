package com.norrivan.domain.model

import java.io.Serializable

/**
 * An audio or subtitle track of a downloaded title: its display name and the file it is read from.
 */
data class Track(
    val name: String,
    val url: String
) : Serializable
