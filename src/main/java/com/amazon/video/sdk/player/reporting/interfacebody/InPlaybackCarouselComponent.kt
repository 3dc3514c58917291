package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

// Component.InPlaybackCarousel
data class InPlaybackCarouselComponent(
    val visualStatus: InPlaybackVisualStatus?,
    val carouselName: String?,
    val carouselType: CarouselType?,
    val titlesDisplayed: List<String>?,
    val timeRemaining: Int?,
    val refMarker: String?,
) : InterfaceComponentData(Component.InPlaybackCarousel)
