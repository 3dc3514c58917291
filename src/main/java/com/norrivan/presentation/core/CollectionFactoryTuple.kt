/*
 * Pairs one loaded batch of items with the term that keys its total count.
 */
package com.norrivan.presentation.core

data class CollectionFactoryTuple<T> (
    val items: List<T>,
    val collectionTerm: String
)
