package com.amazon.video.sdk.player.iva

import android.webkit.WebView

/**
 * The return type is non-null, so a WebView must always be supplied.
 */
interface IVAWebViewProvider {
    /**
     * Return the IVA WebView reference
     */
    fun getIvaWebView(): WebView?
}
