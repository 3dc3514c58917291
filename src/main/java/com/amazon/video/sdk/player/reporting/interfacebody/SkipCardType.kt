/*
 * Skip card kind, required as the cardType of SkipCardComponent: recap, intro or ad.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

enum class SkipCardType {
    Recap,
    Intro,
    Ad,
}
