/*
 * Kinds of carousel; InPlaybackCarouselComponent may carry one, or null, as carouselType.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

enum class CarouselType {
    MultiTitleNextUp,
    InPlaybackDiscovery,
    LinearEPG,
    Multiview,
    Advertisement,
}
