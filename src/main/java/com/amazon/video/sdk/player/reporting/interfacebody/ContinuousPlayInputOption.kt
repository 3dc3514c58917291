/*
 * Input options that NextUpCardComponent lists in inputOptions for a next-up card.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

enum class ContinuousPlayInputOption {
    Hide,
    Follow,
}
