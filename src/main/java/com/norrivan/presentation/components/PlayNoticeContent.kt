/*
 * Turns the play flow's PlayState into dialogs and turns every user response into a PlayAction
 * sent through setPlayAction. A non-null showNotice draws NoticeDialogContent. A non-null
 * confirmMsoWebViewUrl draws a full-screen dialog hosting a WebView on that URL. Both can show at
 * once if both fields are set. Nothing here clears the state: each dialog goes away only when the
 * caller's state drops its field.
 */
package com.norrivan.presentation.components

import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.norrivan.presentationcommon.builders.PlayContract.PlayAction
import com.norrivan.presentationcommon.builders.PlayContract.PlayState
import kotlinx.collections.immutable.toImmutableList

/**
 * Draws what the play flow asks for: a notice (its buttons replay with the button's continuation
 * context; dismissing clears it) and the TV-provider confirmation web page. The page ends when it
 * leads to the app's return link (any non-web scheme), which confirms the provider; closing the
 * page dismisses it.
 */
@Composable
fun PlayNoticeContent(
    playState: PlayState,
    setPlayAction: (PlayAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    playState.showNotice?.let { notice ->
        NoticeDialogContent(
            title = notice.title,
            description = notice.description,
            actions = notice.actions.toImmutableList(),
            onAction = { action -> setPlayAction(PlayAction.ActionClicked(action.continuationContext)) },
            onDismiss = { setPlayAction(PlayAction.NoticeDismissed) },
            modifier = modifier,
        )
    }

    playState.confirmMsoWebViewUrl?.let { msoUrl ->
        Dialog(
            onDismissRequest = { setPlayAction(PlayAction.ConfirmMsoWebViewDismissed) },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            // The factory runs once per view, and there is no update block. A later recomposition
            // with a different URL therefore does not reload the page.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                request: WebResourceRequest?
                            ): Boolean {
                                // A request with no URL or no scheme is left to the WebView. http
                                // and https links load normally. Any other scheme is swallowed and
                                // reported as OnMsoConfirmed.
                                val scheme = request?.url?.scheme ?: return false
                                if (scheme == "http" || scheme == "https") return false
                                setPlayAction(PlayAction.OnMsoConfirmed)
                                // Returning true stops the WebView from trying to open the non-web
                                // link itself.
                                return true
                            }
                        }
                        loadUrl(msoUrl)
                    }
                },
                modifier = modifier.fillMaxSize()
            )
        }
    }
}
