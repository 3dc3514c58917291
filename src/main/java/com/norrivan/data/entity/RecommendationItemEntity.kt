package com.norrivan.data.entity

/**
 * One recommendation: its content and the content type ("movie", "series", ...).
 */
data class RecommendationItemEntity(
    val content: RecommendationContentEntity,
    val type: String
)
