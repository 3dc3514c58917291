/*
 * Search result entry pairing an item's ids, artwork and item type with its collection's title.
 */
package com.norrivan.domain.model.search

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.Images

data class TopSearchesItem(
    val id: String,
    val title: String,
    val playlistId: String,
    val images: Images,
    val type: CollectionItemType,
    val collectionTitle: String,
)
