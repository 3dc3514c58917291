/*
 * Sizes nest recursively: variants.blur is itself an ImageSizesEntity, so a blurred copy carries
 * the same four size URLs.
 */
package com.norrivan.data.entity

/**
 * URLs of one image in its sizes, with its variants (blurred copy).
 */
data class ImageSizesEntity(
    val small: String? = null,
    val medium: String? = null,
    val large: String? = null,
    val xlarge: String? = null,
    val variants: ImageVariantsEntity? = null
)

data class ImageVariantsEntity(val blur: ImageSizesEntity? = null)
