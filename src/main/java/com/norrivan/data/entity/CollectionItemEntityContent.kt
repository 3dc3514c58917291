package com.norrivan.data.entity

/**
 * The content (movie, series, episode, ...) of a collection item as the backend returns it.
 */
data class CollectionItemEntityContent(
    val id: String? = null,
    val title: String? = null,
    val shortName: String? = null,
    val type: String? = null,
    val templateName: String? = null,
    val labels: List<String>? = null,
    val description: String? = null,
    val synopsis: String? = null,
    val displayConfiguration: DisplayConfigurationEntity? = null,
    val images: ImagesEntity? = null,
    val hlspath: String? = null,
    val deepLinks: DeepLinksEntity? = null,
    val playlistId: String? = null,
    val mpaaRating: String? = null,
    val duration: Double? = null,
    val releaseYear: Int? = null,
    val years: String? = null,
    val promotionalMessage: String? = null,
    val genreDetails: List<GenreDetailsEntity>? = null,
    val seasonsEpisodesTitle: String? = null,
    val imdbData: ImdbDataEntity? = null,
    val descriptiveAudio: DescriptiveAudioEntity? = null
)
