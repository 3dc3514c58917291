package com.norrivan.data.entity

/**
 * Story art and poster of a recommended title, by aspect ratio.
 */
data class RecommendationImagesEntity(
    val storyArt: ImageAspectRatiosEntity = ImageAspectRatiosEntity(),
    val poster: ImageAspectRatiosEntity = ImageAspectRatiosEntity()
)
