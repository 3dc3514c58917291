/*
 * Shows the provider login page in an embedded WebView, with a centred spinner while pages load,
 * and reports completion through setAction. A WebViewClient sets isLoading on page start and
 * clears it on page finish. It also checks every resource request against the redirect deeplink
 * and sends OnLoginCompleted on a match. The WebView is built by a remembered factory that
 * configures it and loads the start url.
 */
package com.norrivan.presentation.login.msoLoginWebView

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView

import com.norrivan.presentation.R
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginContract.MsoLoginAction
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginContract.MsoLoginAction.OnLoginCompleted
import com.norrivan.presentationcommon.theme.accent1b

/**
 * Webview may be slow to load so showing a spinner so user can get feedback they are loading.
 * */

@Composable
internal fun MsoLoginWebViewScreenContent(
    msoName: String,
    url: String,
    redirectDeeplink: String,
    setAction: (MsoLoginAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts true so the spinner shows before the first onPageStarted callback; writes from the
    // client trigger recomposition.
    var isLoading by remember { mutableStateOf(true) }
    val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            isLoading = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            isLoading = false
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // Compares the whole request url to redirectDeeplink exactly, so a redirect carrying
            // extra query parameters would not match.
            val requestUrl: String? = request?.url.toString()
            if (requestUrl == redirectDeeplink) {
                setAction(OnLoginCompleted)
                // Returning null lets the WebView load the redirect itself; the action is sent
                // again for every matching request.
                return null
            }
            return super.shouldInterceptRequest(view, request)
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)),
        contentAlignment = Alignment.TopStart
    ) {
        // AndroidView calls this factory once when it creates the view, so the page loads on
        // creation rather than on each recomposition.
        val webViewFactory: (Context) -> WebView = remember(webViewClient, msoName, url) {
            { context ->
                WebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    this.webViewClient = webViewClient
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    if (msoName == "youtubetv") {
                        // YouTube TV login uses a custom user agent
                        settings.userAgentString = "android_mgmplus"
                    }
                    loadUrl(url)
                }
            }
        }
        AndroidView(factory = webViewFactory)
        // The spinner is drawn after the WebView inside the Box, so it covers the page until
        // onPageFinished clears isLoading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = accent1b
            )
        }
    }
}
