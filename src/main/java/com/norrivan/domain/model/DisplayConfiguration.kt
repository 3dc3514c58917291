/*
 * Gives phone, tablet and TV each their own display setup, and each one defaults to a poster image
 * in the universal layout.
 */
package com.norrivan.domain.model

data class DisplayConfiguration(
    val phone: DeviceDisplayConfiguration = DeviceDisplayConfiguration(
        ImageType.POSTER,
        DisplayType.UNIVERSAL,
    ),
    val tablet: DeviceDisplayConfiguration = DeviceDisplayConfiguration(
        ImageType.POSTER,
        DisplayType.UNIVERSAL,
    ),
    val tv: DeviceDisplayConfiguration = DeviceDisplayConfiguration(
        ImageType.POSTER,
        DisplayType.UNIVERSAL,
    ),
)
