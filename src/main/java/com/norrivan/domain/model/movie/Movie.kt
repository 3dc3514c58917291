/*
 * Holds one movie's details: title, ratings, images, cast and crew, plus optional trailer, IMDb
 * and widget references.
 */
package com.norrivan.domain.model.movie

import com.norrivan.domain.model.Images
import com.norrivan.domain.model.ImdbData
import com.norrivan.domain.model.Person

data class Movie(
    val id: String,
    val shortName: String,
    val movieId: String,
    val trailerId: String?,
    val amazonId: String = "",
    val title: String,
    val labels: List<String>,
    val genres: String,
    val promotionalMessage: String,
    val duration: String,
    val mpaaRating: String,
    val imdbData: ImdbData?,
    val synopsis: String,
    val images: Images,
    val year: String,
    val cast: List<Person>,
    val crew: List<Person>,
    val widgetRefId: Int?,
    val descriptiveAudioIconUrl: String,
)
