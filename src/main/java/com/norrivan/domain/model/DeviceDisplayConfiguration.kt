/*
 * Pairs an image type with a display type, and both are required.
 */
package com.norrivan.domain.model

data class DeviceDisplayConfiguration (
    val imageType: ImageType,
    val displayType: DisplayType
)
