/*
 * Shows a page in an embedded WebView with JavaScript and DOM storage enabled, loading a URL taken
 * from the intent extras. The layout binding is created in onCreate, and the WebView is configured
 * and loaded in onPostCreate, so binding must not be read before onCreate. A private client
 * toggles a progress view for each page load and reports load errors to the injected ErrorHandler.
 * It also closes the activity with a result when the page requests one specific app-scheme URL.
 */
package com.norrivan.presentation

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norrivan.presentation.databinding.ActivityWebViewBinding
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity
import com.norrivan.presentationcommon.core.ErrorHandler
import org.koin.android.ext.android.inject

class WebViewActivity : SecuredScreenActivity() {
    private var activityBinding: ActivityWebViewBinding? = null
    /**
     * Throws if read while activityBinding is still null, that is, before onCreate has inflated
     * it.
     */
    private val binding
        get() = activityBinding!!

    private val errorHandler by inject<ErrorHandler>()
    private val extras by lazy {
        // An empty Bundle is used when the intent has no extras, so the getString calls below
        // return null instead of failing.
        intent?.extras ?: Bundle()
    }

    companion object {
        private const val CONFIRM_MSO_URL = "confirm_mso_url"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An existing binding is kept rather than inflating a second one.
        if (activityBinding == null) {
            activityBinding = ActivityWebViewBinding.inflate(layoutInflater).also {
                it.lifecycleOwner = this
            }
        }
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        setContentView(binding.root)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val webView = binding.webView
        webView.webViewClient = CustomWebViewClient(binding.progressCircle)
        webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        extras.getString("url")?.let { binding.webView.loadUrl(it) }
        // When both extras are present, both loads are issued and the confirm URL is requested
        // last.
        extras.getString(CONFIRM_MSO_URL)?.let { binding.webView.loadUrl(it) }
    }

    /**
     * Declared inner so it can reach the activity's errorHandler, setResult and finish.
     */
    private inner class CustomWebViewClient(private val progressCircle: View) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressCircle.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressCircle.visibility = View.GONE
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // The handler receives a generic Error that carries no details about the failed
            // request.
            errorHandler.onError(Error())
        }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // A null request turns into the string "null", which never matches, so it falls
            // through to the default handling.
            if (request?.url.toString() == "epixnow://navigate/home") {
                val returnIntent = Intent()
                returnIntent.putExtra("user_logged_in", true)
                // Result code 1 with user_logged_in set to true tells the caller that login
                // completed. Returning null lets the WebView handle the request itself.
                setResult(1, returnIntent)
                finish()
                return null
            }
            return super.shouldInterceptRequest(view, request)
        }
    }
}
