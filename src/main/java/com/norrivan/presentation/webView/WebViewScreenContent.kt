/*
 * Shows a full-size WebView loading the given URL with JavaScript and DOM storage on. A centred
 * spinner overlays it while a page loads. The client's page callbacks flip the remembered
 * isLoading state, and recomposition shows or hides the spinner.
 */
package com.norrivan.presentation.webView

import android.graphics.Bitmap
import android.view.ViewGroup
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
import com.norrivan.presentationcommon.theme.accent1b

@Composable
fun WebViewScreenContent(
    url: String,
    modifier: Modifier = Modifier,
) {
    // Starts true so the spinner appears before the first onPageStarted callback.
    var isLoading by remember { mutableStateOf(true) }

    // The WebView is created only once, in the AndroidView factory. It keeps the client from that
    // first composition, which still writes the same remembered state.
    val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Setting true again here shows the spinner for every later navigation inside the
            // WebView.
            isLoading = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            isLoading = false
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(top = dimensionResource(id = R.dimen.general_fragment_top_padding_top_bar)),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // `this.` is needed because the local val shadows the WebView property; an
                    // unqualified assignment would target the read-only local and fail to compile.
                    this.webViewClient = webViewClient
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    // Since loading happens only in the factory, a later change to url does not
                    // reload the page.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // The spinner is drawn after the AndroidView in the Box, so it sits on top of the web
        // content.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = accent1b
            )
        }
    }
}
