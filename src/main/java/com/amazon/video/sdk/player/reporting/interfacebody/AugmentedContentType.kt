/*
 * Kinds of augmented content; AugmentedContentComponent carries one in its required
 * augmentedContentType field.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

enum class AugmentedContentType {
    Betting,
    BonusContent,
    KeyMoments,
    Lineups,
    Multiview,
    OnNow,
    Related,
    Stats,
    ScoringPlays,
    Teams,
    XRay,
    XRayVodBonusContent
}
