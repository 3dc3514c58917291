/*
 * Holds recommendation items as CollectionItem values, with an empty list by default.
 */
package com.norrivan.domain.model

data class RecommendationItemsCollection(val items: List<CollectionItem> = listOf())
