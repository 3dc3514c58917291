/*
 * Renders a Login with Amazon sign-in button and passes the access token from a successful
 * authorization to the caller's callback. A request context and its result listener are created
 * once and reused for as long as the composable stays in the composition. Tapping the button
 * records a tracked click, then starts an authorization with the profile scope on that context.
 * Each ON_RESUME of the host lifecycle is forwarded to the context, which lets it deliver a
 * pending result to the listener. Errors are logged as warnings, and cancellations produce
 * nothing.
 */
package com.norrivan.presentation.login.loginWithAmazon

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.authorization.AuthCancellation
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.amazon.identity.auth.device.api.authorization.ProfileScope
import com.amazon.identity.auth.device.api.workflow.RequestContext
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.googleTextStyle
import com.norrivan.presentation.core.datadogTracking.LoginTrackAction
import com.norrivan.presentationcommon.components.HorizontalSpacer12dp
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import org.koin.java.KoinJavaComponent

/**
 * The preview passes a no-op callback, so any token received while previewing is discarded.
 */
@Preview(showBackground = true)
@Composable
private fun LWAButtonPreview() {
    EpixTheme {
        LWAButton(onAccessTokenReceived = {})
    }
}

/**
 * The width cap comes from a dimension resource unless the caller overrides it. The token is never
 * returned from here and reaches the caller only through onAccessTokenReceived.
 */
@Composable
fun LWAButton(
    onAccessTokenReceived: (String) -> Unit,
    modifier: Modifier = Modifier,
    maxWidth: Dp = dimensionResource(id = R.dimen.max_button_width)
) {
    // The delegate wraps a Koin lookup, so the logger is resolved only when onError first reads
    // it, not during composition.
    val datadogLogger by KoinJavaComponent.inject<DatadogLogger>(DatadogLogger::class.java)

    // Built from the application context and kept with its listener across recompositions, so
    // the resume call below reaches the context the authorization was started on. The listener is
    // the only place the authorization result arrives, and it calls the latest callback.
    val applicationContext = LocalContext.current.applicationContext
    // Without this, the remembered listener would keep invoking the callback captured on the first
    // composition and ignore any newer lambda the caller passes.
    val currentOnAccessTokenReceived by rememberUpdatedState(onAccessTokenReceived)
    val context = remember {
        RequestContext.create(applicationContext).apply {
            registerListener(object : AuthorizeListener() {
                override fun onSuccess(result: AuthorizeResult) {
                    currentOnAccessTokenReceived(result.accessToken)
                }

                // The caller gets no signal on failure; the error is only logged, so the UI shows
                // nothing unless the caller reacts to the missing token.
                override fun onError(ae: AuthError) {
                    datadogLogger.logWarn("LwA onError", ae)
                }

                // A user cancelling sign-in is silently dropped, neither logged nor reported.
                override fun onCancel(cancellation: AuthCancellation) {}
            })
        }
    }

    // Only ON_RESUME is acted on. Returning from the sign-in screen resumes the host, and that is
    // when the context can complete the flow and call the listener.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> context.onResume()
            else -> {}
        }
    }

    // trackClick wraps the handler, so the click is recorded under the LWA action before authorize
    // starts the flow on the remembered context.
    ThrottledClickButton(
        onClick = trackClick(LoginTrackAction.LWA.value, onClick = {
            AuthorizationManager.authorize(
                AuthorizeRequest.Builder(context)
                    .addScopes(ProfileScope.profile()).build()
            )
        }),
        modifier = modifier
            .height(dimensionResource(R.dimen.default_google_button_height))
            .widthIn(min = 0.dp, max = maxWidth)
            .fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(containerColor = accent2),
        contentPadding = PaddingValues(1.dp),
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 12dp spacer, 36dp logo, 16dp spacer and text are centered as one group by
                // Arrangement.Center. The 1dp content padding leaves the row almost the full
                // button width.
                HorizontalSpacer12dp()

                Image(
                    painter = painterResource(id = com.norrivan.presentationcommon.R.drawable.ic_amazon_logo),
                    contentDescription = stringResource(R.string.amazon_sign_in_button_content_description),
                    modifier = Modifier.size(36.dp)
                )

                HorizontalSpacer16dp()

                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    text = stringResource(id = R.string.amazon_sign_in_button_text),
                    color = background2,
                    textAlign = TextAlign.Center,
                    style = googleTextStyle
                )
            }
        }
    )
}
