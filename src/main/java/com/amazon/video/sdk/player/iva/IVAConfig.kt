package com.amazon.video.sdk.player.iva

import com.amazon.avod.media.playback.iva.IVAClientRequestHandler

/**
 * IVA configuration
 */
interface IVAConfig {

    /**
     * Provider of the IVA WebView
     */
    val webViewProvider: IVAWebViewProvider

    /**
     * Iva request callbacks
     */
    val requestCallbacks: IVAClientRequestHandler
}
