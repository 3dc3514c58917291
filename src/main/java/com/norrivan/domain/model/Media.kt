/*
 * Defines the read-only fields a media record exposes; only trailerId may be null.
 */
package com.norrivan.domain.model

interface Media {
    val id: String
    val title: String
    val synopsis: String
    val rating: String
    val image: Image
    val cast: List<Person>
    val crew: List<Person>
    val genres: List<Genre>
    val trailerUrl: String
    val trailerId: Int?
    val trailerPlaylistId: String
}
