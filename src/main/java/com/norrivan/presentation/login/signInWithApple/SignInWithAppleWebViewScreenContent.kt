/*
 * Hosts the Apple sign-in flow in a WebView inside Compose and turns its redirect into an action.
 * A remembered WebViewClient sets isLoading on every page start, which shows the spinner over the
 * page. Once a URL begins with the redirect url, the client parses that URL's query;
 * onPageFinished clears the flag again. AndroidView builds the WebView from a remembered factory
 * that installs that client and loads the authorize url. State comes in from the view model, and
 * results go back only through setAction.
 */
package com.norrivan.presentation.login.signInWithApple

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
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
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleContract.AppleSignInAction
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleContract.AppleSignInState
import com.norrivan.presentationcommon.theme.accent1b

/**
 * Web view for the Apple authorize page. Nothing is loaded until the view model has built
 * state.authUrl. When the flow lands on state.redirectUrl, the status and error message query
 * parameters of that page are sent as StatusReceived; the view model decides what they mean.
 */
@Composable
internal fun SignInWithAppleWebViewScreenContent(
    state: AppleSignInState,
    setAction: (AppleSignInAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts true so the spinner shows until the first page has finished.
    var isLoading by remember { mutableStateOf(true) }
    // The client is keyed on redirectUrl, so it is rebuilt, capturing the matching state, when the
    // view model supplies or changes that url. While redirectUrl is empty, no page ever matches.
    val webViewClient = remember(state.redirectUrl) {
        object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Every new page, the redirect included, shows the spinner again until
                // onPageFinished runs.
                isLoading = true
                // The success page is matched by prefix, so its query parameters can vary.
                if (url != null && state.redirectUrl.isNotEmpty() && url.startsWith(state.redirectUrl)) {
                    // For example, redirectUrl followed by a query that sets only the status
                    // parameter to x sends StatusReceived(x, ""), because a missing error message
                    // becomes empty.
                    val uri = Uri.parse(url)
                    val status = uri.getQueryParameter(SignInWithAppleViewModel.STATUS_QUERY_PARAM)
                    // A redirect without the status parameter sends nothing, and the web view
                    // simply stays on that page.
                    if (status != null) {
                        setAction(
                            AppleSignInAction.StatusReceived(
                                status = status,
                                errorMessage = uri.getQueryParameter(
                                    SignInWithAppleViewModel.ERROR_MESSAGE_QUERY_PARAM
                                ).orEmpty()
                            )
                        )
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                isLoading = false
            }
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)),
        contentAlignment = Alignment.TopStart
    ) {
        // Until authUrl is set, only the spinner shows, because isLoading starts true and no page
        // can finish.
        if (state.authUrl.isNotEmpty()) {
            // Remembering the factory hands AndroidView the same lambda on recomposition;
            // AndroidView runs a factory only when it first creates the view.
            val webViewFactory: (Context) -> WebView = remember(webViewClient, state.authUrl) {
                { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // The this. prefix is needed because the local webViewClient shares the
                        // property's name. The client must be set before loadUrl, or the first
                        // page start is missed.
                        this.webViewClient = webViewClient
                        // The sign-in page needs JavaScript and DOM storage to run.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        loadUrl(state.authUrl)
                    }
                }
            }
            AndroidView(factory = webViewFactory)
        }
        // The spinner is drawn after the web view, so it sits on top of it in the Box.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = accent1b
            )
        }
    }
}
