/*
 * Holds a downloadable movie's catalogue details, supplying every property that DownloadableMedia
 * declares, including its image and genre list.
 */
package com.norrivan.domain.model

data class DownloadableMovie(
    override val playlistId: String,
    override val title: String,
    override val duration: Double,
    override val releaseYear: Int,
    override val synopsis: String,
    override val rating: String,
    override val image: DownloadContentImage,
    override val genres: List<Genre>
) : DownloadableMedia
