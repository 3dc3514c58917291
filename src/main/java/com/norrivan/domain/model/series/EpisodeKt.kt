/*
 * Builds a download record from an Episode plus caller-supplied series ids, title and artwork.
 */
@file:JvmName("EpisodeKt")

package com.norrivan.domain.model.series

import com.norrivan.domain.model.DownloadContentImage
import com.norrivan.domain.model.DownloadableEpisode

/**
 * Uses the seasonNumber and episodeNumber arguments rather than the episode's own fields; the
 * episode image takes large 4:3 and 16:9 story art, and the list is always empty.
 */
fun Episode.toDownloadableEpisode(
    seriesId: String,
    seriesPlaylistId: String,
    seriesTitle: String,
    episodeNumber: Int,
    seriesImages: DownloadContentImage,
    seasonNumber: Int,
) = DownloadableEpisode(
    id,
    title,
    duration.toDouble(),
    releaseYear,
    description,
    rating,
    DownloadContentImage(
        images.storyArt.image4By3.large,
        images.storyArt.image16By9.large,
    ),
    emptyList(),
    seriesId,
    seriesPlaylistId,
    seriesTitle,
    seriesImages.storyArt16By9Url,
    seriesImages.storyArt4By3Url,
    episodeNumber,
    seasonNumber,
)
