package com.amazon.video.sdk.player

import android.webkit.WebView
import com.amazon.video.sdk.player.iva.IVAWebViewProvider

/**
 * Configures an IVA WebView.
 *
 * @param provider Provides your WebView.
 */
internal data class IVAWebViewProviderImpl(
    private val provider: IVAWebViewProvider
) : PlayerIVAWebViewProvider {

    /**
     * Delegates every call to the wrapped provider, passing a null result through unchanged.
     */
    override fun getIvaWebView(): WebView? = provider.getIvaWebView()
}
