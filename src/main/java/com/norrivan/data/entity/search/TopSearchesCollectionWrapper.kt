/*
 * Wraps a single TopSearchesCollectionEntity under a collection field that cannot be null.
 */
package com.norrivan.data.entity.search

data class TopSearchesCollectionWrapper(
    val collection: TopSearchesCollectionEntity
)
