package com.amazon.video.sdk.player

import android.webkit.WebView
import com.amazon.avod.media.playback.iva.IVAClientRequestHandler
import com.amazon.video.sdk.player.iva.IVAConfig
import com.amazon.video.sdk.player.iva.IVAWebViewProvider

/**
 * Initialize this with a set of data to configure IVA.
 *
 * @param requestCallbacks called to handle IVA-originated requests.
 * @param webViewProvider called to connect the IVA WebView.
 */
public data class IVAConfigData(
    override val requestCallbacks: IVAClientRequestHandler,
    override val webViewProvider: IVAWebViewProvider = object : IVAWebViewProvider {
        /**
         * The default provider returns no WebView, so a config built with only request callbacks
         * is still complete.
         */
        override fun getIvaWebView(): WebView? = null
    }
) : IVAConfig { }
