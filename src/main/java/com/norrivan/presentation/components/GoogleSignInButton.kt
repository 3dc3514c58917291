/*
 * Shows a Compose button that asks Credential Manager for a Google ID token and hands the token
 * string to a caller-supplied callback. A click is first tracked under a login or register action
 * name, then a coroutine from the composable's remembered scope runs getCredential with a request
 * built from the Google ID option. A returned response goes to handleSignIn, which only reacts to
 * Google ID token credentials. A thrown GetCredentialException goes to handleFailure, which shows
 * a toast when no credential exists and otherwise logs a warning through the injected logger.
 */
package com.norrivan.presentation.components

import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import android.app.Activity
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.LoginTrackAction
import com.norrivan.presentation.core.datadogTracking.RegisterTrackAction
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentationcommon.R as CommonR
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.theme.accent2
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Show a button for Google Sign In
 *
 * @param filterByAuthorizedAccounts true if the button should filter by account that has already been authorized to sign in the app.
 * @param onIdTokenReceived called with the Google Id Token
 */
@Composable
fun GoogleSignInButton(
    filterByAuthorizedAccounts: Boolean,
    callingScreen: String,
    onIdTokenReceived: (idToken: String) -> Unit,
    modifier: Modifier = Modifier,
    maxWidth: Dp = dimensionResource(R.dimen.max_button_width),
) {
    // The register action is used only when callingScreen equals the create-account view's value;
    // any other screen name, including unknown ones, is tracked as a login.
    val action =
        if (callingScreen == TrackView.CREATE_YOUR_ACCOUNT.value) {
            RegisterTrackAction.GSI.value
        } else {
            LoginTrackAction.GSI.value
        }
    // Koin's inject returns a lazy delegate, so the logger is resolved on first read, which
    // happens inside the click coroutine when it is passed to handleSignIn or handleFailure.
    val datadogLogger: DatadogLogger by KoinJavaComponent.inject(DatadogLogger::class.java)
    val coroutineScope = rememberCoroutineScope()
    // The server client id comes from a string resource, and the later setter call means the
    // filter ends up matching the filterByAuthorizedAccounts parameter. The option and request are
    // rebuilt on every recomposition.
    val googleIdOption: GetGoogleIdOption =
        GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(true)
            .setServerClientId(stringResource(R.string.client_id))
            .setFilterByAuthorizedAccounts(filterByAuthorizedAccounts)
            .build()

    val request: GetCredentialRequest =
        GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

    // This cast throws if there is no hosting activity or it is not a ComponentActivity, so the
    // button must be composed inside one.
    val activity = (LocalActivity.current as ComponentActivity)
    val credentialManager = CredentialManager.create(activity)
    val onClick: () -> Unit = {
        coroutineScope.launch {
            try {
                val result =
                    credentialManager.getCredential(
                        activity,
                        request,
                    )
                handleSignIn(
                    result = result,
                    onIdTokenReceived = onIdTokenReceived,
                    filterByAuthorizedAccounts = filterByAuthorizedAccounts,
                    activity = activity,
                    datadogLogger = datadogLogger,
                )
            } catch (e: GetCredentialException) {
                handleFailure(
                    exception = e,
                    activity = activity,
                    filterByAuthorizedAccounts = filterByAuthorizedAccounts,
                    datadogLogger = datadogLogger,
                )
            }
        }
    }
    // trackClick wraps onClick so each click is recorded under the chosen action; the width fills
    // its parent but never exceeds maxWidth.
    ThrottledClickButton(
        onClick = trackClick(action, onClick = onClick),
        modifier =
            modifier.height(dimensionResource(R.dimen.default_google_button_height))
                .widthIn(min = 0.dp, max = maxWidth)
                .fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        contentPadding = PaddingValues(1.dp),
        colors = ButtonDefaults.buttonColors(containerColor = accent2),
    ) {
        GoogleSignInButtonContent()
    }
}

/**
 * A credential that is not a CustomCredential of the Google ID token type is ignored, so
 * onIdTokenReceived is not called and the user sees no message.
 */
private fun handleSignIn(
    result: GetCredentialResponse,
    onIdTokenReceived: (idToken: String) -> Unit,
    filterByAuthorizedAccounts: Boolean,
    activity: Activity,
    datadogLogger: DatadogLogger,
) {
    // Handle the successfully returned credential.
    val credential = result.credential
    if (credential is CustomCredential &&
        credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
    ) {
        try {
            // Extract the ID token from the Google credential.
            val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
            onIdTokenReceived.invoke(googleIdTokenCredential.idToken)
        } catch (e: GetCredentialException) {
            handleFailure(
                exception = e,
                activity = activity,
                filterByAuthorizedAccounts = filterByAuthorizedAccounts,
                datadogLogger = datadogLogger,
            )
        }
    }
}

/**
 * Runs on the thread that caught the exception, which for the click path is the composable scope's
 * coroutine.
 */
private fun handleFailure(
    exception: GetCredentialException,
    activity: Activity,
    filterByAuthorizedAccounts: Boolean,
    datadogLogger: DatadogLogger,
) {
    // A missing credential is shown to the user as a long toast whose text depends on whether only
    // authorized accounts were offered; every other failure is logged as a warning and shows
    // nothing.
    if (exception is NoCredentialException) {
        Toast.makeText(
            activity,
            if (filterByAuthorizedAccounts) {
                CommonR.string.google_sign_in_no_google_account_related
            } else {
                CommonR.string.google_sign_in_no_google_account_found
            },
            Toast.LENGTH_LONG,
        )
            .show()
    } else {
        datadogLogger.logWarn(throwable = exception)
    }
}

/**
 * Wraps empty content in the app theme under light/dark, screen-size and font-scale preview
 * variants.
 */
@Composable
@Preview
@PreviewLightDark
@PreviewScreenSizes
@PreviewFontScale
@Suppress("UnusedPrivateMember")
private fun GoogleSignInButtonPreview() {
    EpixTheme {
    }
}
