/*
 * Holds a top-searches collection's optional title and item list, both null by default.
 */
package com.norrivan.data.entity.search

data class TopSearchesCollectionEntity(
    val title: String? = null,
    val items: List<TopSearchesCollectionItemEntity>? = null
)
