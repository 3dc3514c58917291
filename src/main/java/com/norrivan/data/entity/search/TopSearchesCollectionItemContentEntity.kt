/*
 * Carries one top-search entry's content: its id, title, playlist id and images, all nullable and
 * null by default.
 */
package com.norrivan.data.entity.search

import com.norrivan.data.entity.ImagesEntity

data class TopSearchesCollectionItemContentEntity(
    val id: String? = null,
    val title: String? = null,
    val playlistId: String? = null,
    val images: ImagesEntity? = null
)
