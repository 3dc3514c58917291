/*
 * Pairs an entry's raw type string with its optional content; both are null by default.
 */
package com.norrivan.data.entity.search

data class TopSearchesCollectionItemEntity(
    val type: String? = null,
    val content: TopSearchesCollectionItemContentEntity? = null
)
