/*
 * A DownloadableMedia for an episode, adding its series' id, playlist id, title and both story-art
 * URLs, plus episode and season numbers.
 */
package com.norrivan.domain.model

data class DownloadableEpisode(
    override val playlistId: String,
    override val title: String,
    override val duration: Double,
    override val releaseYear: Int,
    override val synopsis: String,
    override val rating: String,
    override val image: DownloadContentImage,
    override val genres: List<Genre>,
    val seriesId: String,
    val seriesPlaylistId: String,
    val seriesTitle: String,
    val seriesStoryArt16By9Url: String,
    val seriesStoryArt4By3Url: String,
    val episodeNumber: Int,
    val seasonNumber: Int,
): DownloadableMedia
