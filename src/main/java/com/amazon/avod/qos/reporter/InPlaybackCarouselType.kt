package com.amazon.avod.qos.reporter

/**
 * The type of carousel being displayed.
 */
enum class InPlaybackCarouselType {
    /**
     * These are distinct from AugmentedContentType.Multiview even though the names match.
     */
    MultiTitleNextUp,
    InPlaybackDiscovery,
    LinearEPG,
    Multiview,
    Advertisement
}
