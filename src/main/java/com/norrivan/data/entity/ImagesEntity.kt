package com.norrivan.data.entity

/**
 * Images of a content item or collection, by kind; each kind holds its aspect ratios.
 */
data class ImagesEntity(
    val poster: ImageAspectRatiosEntity? = null,
    val storyArt: ImageAspectRatiosEntity? = null,
    val hero: ImageAspectRatiosEntity? = null,
    val titleTreatment: ImageAspectRatiosEntity? = null,
    val icon: ImageAspectRatiosEntity? = null
)
