/*
 * Wraps a Movie as an episode's details, adding no fields.
 */
package com.norrivan.domain.model

data class Episode(
    val movieDetails: Movie,
)
