/*
 * Supplies an optional WebView for IVA; null means none is available.
 */
package com.amazon.video.sdk.player

import android.webkit.WebView

interface PlayerIVAWebViewProvider {
  fun getIvaWebView(): WebView?
}
