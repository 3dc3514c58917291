/*
 * Implements Media as a data class where every field except id and title has a default, so a
 * record can be built from those two alone.
 */
package com.norrivan.domain.model

/**
 * The default image is a PhoneImage placeholder.
 */
data class MediaBase(
    override val id: String,
    override val title: String,
    override val synopsis: String = "",
    override val rating: String = "",
    override val image: Image = PhoneImage(""), // As image is not optional
    override val cast: List<Person> = emptyList(),
    override val crew: List<Person> = emptyList(),
    override val genres: List<Genre> = emptyList(),
    override val trailerUrl: String = "",
    override val trailerId: Int? = null,
    override val trailerPlaylistId: String = ""
) : Media
