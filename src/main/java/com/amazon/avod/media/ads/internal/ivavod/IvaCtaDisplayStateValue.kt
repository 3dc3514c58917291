/*
 * CTA display outcomes; IvaReporter turns each name into a counter metric code ending in LIVE, VOD
 * or UNKNOWN.
 */
package com.amazon.avod.media.ads.internal.ivavod

internal enum class IvaCtaDisplayStateValue {
    CTA_SHOWN,
    CTA_HIDDEN,
    CTA_SHOW_ERROR,
    CTA_HIDE_ERROR,
    CTA_SHOWN_DUE_TO_OVERLAY,
    CTA_HIDDEN_DUE_TO_OVERLAY,
    CTA_HIDDEN_DUE_TO_PLAYER_ERROR
}
