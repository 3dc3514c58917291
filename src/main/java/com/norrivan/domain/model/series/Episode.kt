package com.norrivan.domain.model.series

import com.norrivan.domain.model.Images

/**
 * Episode entity
 */
data class Episode(
    val id: String,
    val movieId: Int = 0,
    val numberedTitle: String,
    val title: String,
    val duration: Int,
    val description: String,
    val rating: String,
    val releaseYear: Int,
    val number: Int,
    val seasonNumber: Int,
    val images: Images,
    val isFree: Boolean,
    val fullTitle: String,
) : SeriesVideo
