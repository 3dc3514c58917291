/*
 * Holds one movie entry of a collection: its id, playlist id, title and images.
 */
package com.norrivan.domain.model

data class MovieCollectionItem(
    val id: String,
    val playlistId: String,
    val title: String,
    val images: Images
)
