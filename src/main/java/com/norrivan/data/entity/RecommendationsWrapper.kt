package com.norrivan.data.entity

/**
 * Body of GET resource_recommendations: the recommendations for one resource.
 */
data class RecommendationsWrapper(
    val recommendations: RecommendationsEntity
)
