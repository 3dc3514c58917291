/*
 * Converts a Movie into a PlayableMediaBase, with minutes turned into seconds and the year string
 * parsed into an Int.
 */
package com.norrivan.domain.model

fun Movie.toPlayableMediaBase(): PlayableMediaBase {
    // For example, 90 minutes becomes 5400.0. toInt() throws NumberFormatException on a
    // non-numeric year, and genres are always left empty.
    return PlayableMediaBase(
        playlistId = playlistId,
        duration = (durationInMin * 60).toDouble(),
        releaseYear = releaseYear.toInt(),
        media = MediaBase(
            id = id,
            title = title,
            synopsis = synopsis,
            rating = rating,
            image = PhoneImage(landscapeUrl = images.storyArt.image16By9.large),
            cast = cast,
            crew = crew,
            trailerPlaylistId = trailerPlaylistId,
            genres = emptyList()
        )
    )
}
