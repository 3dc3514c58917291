/*
 * Item summary with one image string, releaseYear as String and duration as Double.
 */
package com.norrivan.domain.model

data class NowPlaying(
    val type: CollectionItemType,
    val id: String,
    val title: String,
    val image: String,
    val rating: String,
    val releaseYear: String,
    val duration: Double
)
