/*
 * Shows a legal page in a WebView. The URL, title and top-padding flag come from navigation
 * arguments, and the binding lives from onCreateView to onDestroyView. An inner WebViewClient
 * shows a progress indicator while a page loads and reports load errors to an ErrorHandler from
 * the Koin scope. Pause and resume reach the WebView only on API 28 and later.
 */
package com.norrivan.presentation.settings.legal

import org.koin.core.annotation.KoinInternalApi
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.FragmentWebViewBinding
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.android.exoplayer2.util.Util
import org.koin.android.ext.android.getKoinScope

class LegalItemFragment : Fragment() {
    /**
     * With no arguments set, an empty Bundle is parsed instead of null.
     */
    private val args: LegalItemFragmentArgs by lazy { LegalItemFragmentArgs.fromBundle(arguments ?: Bundle()) }

    private var fragmentBinding: FragmentWebViewBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = fragmentBinding!!

    /**
     * Resolved on first use, which here is the first WebView load error.
     */
    @OptIn(KoinInternalApi::class)
    private val errorHandler: ErrorHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        fragmentBinding = FragmentWebViewBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.shouldAddTopPadding = args.shouldAddTopPadding

        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView = binding.webView
        val progressCircle = binding.progressCircle
        // Set before loadUrl so the first page's start and finish events reach the progress
        // indicator.
        webView.webViewClient = LegalWebViewClient(progressCircle)
        webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webView.isScrollbarFadingEnabled = false
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        // If the activity or its title view is absent, the title stays unchanged.
        activity?.findViewById<TextView>(R.id.settings_title)?.text = args.name
        binding.webView.loadUrl(args.url)
    }

    override fun onPause() {
        // pauseTimers pauses timers for every WebView in the process, so onResume must call
        // resumeTimers under the same check.
        if (Util.SDK_INT >= 28) {
            binding.webView.onPause()
            binding.webView.pauseTimers()
        }
        super.onPause()
    }

    override fun onResume() {
        if (Util.SDK_INT >= 28) {
            binding.webView.onResume()
            binding.webView.resumeTimers()
        }
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not hold the destroyed view hierarchy.
        fragmentBinding = null
    }

    private inner class LegalWebViewClient(private val progressCircle: View): WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressCircle.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressCircle.visibility = View.GONE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Error details are discarded, and each failing request, subresources included,
            // reports a new Error.
            errorHandler.onError(Error())
        }
    }
}
