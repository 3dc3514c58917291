/*
 * Fields shared by every downloadable item; being sealed, its implementations must share this
 * module and package, so a when over it can be exhaustive.
 */
package com.norrivan.domain.model

sealed interface DownloadableMedia {
    val playlistId: String
    val title: String
    val duration: Double
    val releaseYear: Int
    val synopsis: String
    val rating: String
    val image: DownloadContentImage
    val genres: List<Genre>
}
