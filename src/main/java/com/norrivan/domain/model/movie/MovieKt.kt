/*
 * Maps a Movie into the DownloadableMovie used for downloads, and builds a placeholder Movie.
 * JvmName makes Java see these functions on the class MovieKt.
 */
@file:JvmName("MovieKt")

package com.norrivan.domain.model.movie

import com.norrivan.domain.model.DownloadContentImage
import com.norrivan.domain.model.DownloadableMovie
import com.norrivan.domain.model.Genre
import com.norrivan.domain.model.Images

fun Movie.toDownloadableContent(): DownloadableMovie = with(this) {
    // Only the large 4:3 and 16:9 story art are kept, and genres are always empty.
    DownloadableMovie(
        playlistId = this.id,
        title = this.title,
        duration = this.duration.toDouble(),
        releaseYear = this.year.toInt(),
        synopsis = this.synopsis,
        rating = this.mpaaRating,
        image = DownloadContentImage(
            this.images.storyArt.image4By3.large,
            this.images.storyArt.image16By9.large
        ),
        genres = emptyList<Genre>()
    )
}

/**
 * Arguments are positional in Movie's field order, so adding or reordering Movie fields means
 * updating this list.
 */
fun emptyMovie() = Movie(
    "",
    "",
    "",
    "",
    "",
    "",
    listOf(),
    "",
    "",
    "",
    "",
    null,
    "",
    Images(),
    "",
    listOf(),
    listOf(),
    null,
    ""
)
