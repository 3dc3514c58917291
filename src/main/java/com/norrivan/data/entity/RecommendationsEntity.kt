package com.norrivan.data.entity

/**
 * The recommended items, in the order the backend ranks them.
 */
data class RecommendationsEntity(
    val items: List<RecommendationItemEntity> = emptyList()
)
