/*
 * Describes an actionable pause ad: call-to-action text, a tracking URL, a QR code with its layout
 * box, and free-form string settings.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

data class PauseAdsActionable(
    val callToAction: String,
    val trackingUrl: String,
    val qrCode: QRCode,
    val configuration: Configuration
) {
    data class QRCode(
        val url: String,
        val layout: Layout
    ) {
        /**
         * Size and offsets of the QR code; their units are not set here.
         */
        data class Layout(
            val height: Long,
            val width: Long,
            val offsetLeft: Long,
            val offsetTop: Long
        )
    }

    data class Configuration(
        val settings: Map<String, String>
    )
}
