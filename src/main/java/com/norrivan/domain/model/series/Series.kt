/*
 * Models one series' detail data as an immutable data class, and provides a factory for a blank
 * instance.
 */
package com.norrivan.domain.model.series

import com.norrivan.domain.model.Images
import com.norrivan.domain.model.ImdbData
import com.norrivan.domain.model.Person

/**
 * Only imdbData, trailerPlaylistId, widgetRefId and extras accept null, and only extras has a
 * default, so callers may leave it out.
 */
data class Series(
    val id: String,
    val shortName: String,
    val amazonId: String,
    val title: String,
    val labels: List<String>,
    val genres: String,
    val seasonsEpisodesTitle: String,
    val promotionalMessage: String,
    val mpaaRating: String,
    val imdbData: ImdbData?,
    val synopsis: String,
    val trailerPlaylistId: String?,
    val widgetRefId: Int?,
    val images: Images,
    val years: String,
    val cast: List<Person>,
    val crew: List<Person>,
    val descriptiveAudioIconUrl: String,
    val extras: List<DetailsExtrasItem>? = null,
)

/**
 * imdbData and widgetRefId are null, trailerPlaylistId is an empty string rather than null, and
 * extras takes its null default.
 */
fun emptySeries() = Series(
    id = "",
    shortName = "",
    title = "",
    genres = "",
    seasonsEpisodesTitle = "",
    promotionalMessage = "",
    mpaaRating = "",
    imdbData = null,
    synopsis = "",
    trailerPlaylistId = "",
    widgetRefId = null,
    images = Images(),
    years = "",
    amazonId = "",
    labels = emptyList(),
    cast = emptyList(),
    crew = emptyList(),
    descriptiveAudioIconUrl = "",
)
