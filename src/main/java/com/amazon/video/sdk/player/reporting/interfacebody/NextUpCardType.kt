/*
 * Next-up card kind, required as the cardType of NextUpCardComponent.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

enum class NextUpCardType {
    Recommendation,
    NextEpisode,
}
