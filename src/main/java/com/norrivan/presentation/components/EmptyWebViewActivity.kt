/*
 * Opens one web page full screen inside EpixTheme, taking its URL from an intent extra.
 */
package com.norrivan.presentation.components

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.webView.WebViewScreenContent

/**
 * A bare screen that shows one web page, the URL given in the "url_key" extra, with no app bar.
 * Without the extra the screen closes at once.
 */
class EmptyWebViewActivity : ComponentActivity() {

    companion object {
        /**
         * Callers put the page URL under this key.
         */
        const val URL_KEY = "url_key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent, a missing extra or an empty string all close the activity before
        // setContent, so WebViewScreenContent never receives a blank URL.
        val url = intent?.getStringExtra(URL_KEY)
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        setContent {
            EpixTheme {
                WebViewScreenContent(url = url)
            }
        }
    }
}
