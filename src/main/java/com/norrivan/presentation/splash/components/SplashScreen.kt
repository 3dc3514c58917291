/*
 * Drives the splash screen: it draws the splash content, shows a notice dialog while the view
 * model reports one, turns one-off effects into navigation or toasts, and runs Google sign-in
 * through Credential Manager when the UI state asks for it. A returned credential goes to
 * handleSignIn, which pulls out the Google ID token and sends it back to the view model as a
 * FrictionlessRestore action. Failures in the request itself end in a PurchaseVerified action, and
 * failures inside handleSignIn go through handleFailure.
 */
package com.norrivan.presentation.splash.components

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.presentation.R
import com.norrivan.presentation.components.NoticeDialogContent
import com.norrivan.presentation.main.MainActivity
import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentation.splash.SplashViewModel
import com.norrivan.presentationcommon.components.HandleEffects
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.collections.immutable.toImmutableList

@Composable
fun SplashScreen(
    viewModel: SplashViewModel,
    shouldPlaySound: Boolean
) {
    val activity = LocalActivity.current as ComponentActivity
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value

    // setFilterByAuthorizedAccounts is set twice, and the builder keeps the later false value, so
    // the request lists every Google account on the device, not only ones already authorized for
    // this client id.
    val googleIdOption = GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(true)
        .setServerClientId(stringResource(R.string.client_id))
        .setFilterByAuthorizedAccounts(false).build()
    val request: GetCredentialRequest =
        GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build()

    // This is rebuilt on each recomposition, but the LaunchedEffect below only uses the instance
    // captured when it started.
    val credentialManager = CredentialManager.create(activity)
    SplashScreenContent(
        state = uiState,
        shouldPlaySound = shouldPlaySound,
        setAction = { viewModel.setAction(it) },
    )

    // onAction and onDismiss do nothing here, so the dialog stays on screen until the view model
    // clears showNotice.
    if (uiState.showNotice.isNotEmpty()) {
        val title = activity.getString(R.string.sunset_app_error_title)
        val actions = listOf(
            Action(
                "",
                activity.getString(com.norrivan.presentationcommon.R.string.dialog_entitlements_positive_button)
            )
        ).toImmutableList()
        NoticeDialogContent(
            title = title,
            description = uiState.showNotice,
            actions = actions,
            onAction = {},
            onDismiss = {}
        )
    }


    val effect = viewModel.effect
    HandleEffects(effects = effect, handleEffect = { handleEffects(it, activity) })

    // Keyed on the flag, so the effect restarts each time the flag changes, and a running
    // getCredential call is cancelled with it. When the flag is false it returns at once.
    LaunchedEffect(uiState.shouldStartGoogleSignIn) {
        if (!uiState.shouldStartGoogleSignIn) return@LaunchedEffect
        try {
            val result = credentialManager.getCredential(context = activity, request = request)
            handleSignIn(result = result, onIdTokenReceived = {
                viewModel.setAction(SplashContract.SplashAction.FrictionlessRestore(it))
            }, activity = activity, onError = {
                viewModel.setAction(SplashContract.SplashAction.PurchaseVerified())
            })
        } catch (e: Exception) {
            // Every exception from getCredential lands here, including credential errors such as
            // NoCredentialException, so handleFailure never sees them. Every branch posts
            // PurchaseVerified, so the splash flow goes on without sign-in.
            if (e is ApiException) {
                // Status 16 is skipped without a toast or log
                if (e.statusCode != 16) {
                    Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                    viewModel.setAction(SplashContract.SplashAction.LogException(e))
                }
                viewModel.setAction(SplashContract.SplashAction.PurchaseVerified())
            } else {
                viewModel.setAction(SplashContract.SplashAction.PurchaseVerified())
            }
        }
    }
}

private fun handleEffects(effect: SplashContract.SplashEffect, activity: ComponentActivity) {
    when (effect) {
        is SplashContract.SplashEffect.NavigateToMainActivity -> {
            // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, and
            // finish() below closes the splash, so Back cannot return to it.
            val intent = Intent(activity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            // The payload is passed on under this key as it stands.
            intent.putExtra("screenWithPayLoad", effect.screenWithPayLoad)
            activity.startActivity(intent)
            activity.finish()
        }

        is SplashContract.SplashEffect.ShowToastMessage -> {
            // The application context is used because the activity may be finishing when this
            // runs.
            Toast.makeText(
                activity.applicationContext,
                effect.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }
}

private fun handleSignIn(
    result: GetCredentialResponse,
    onIdTokenReceived: (String) -> Unit,
    activity: Activity,
    onError: (Throwable) -> Unit,
) {
    // Handle the successfully returned credential.
    val credential = result.credential

    // Only a CustomCredential of the Google ID token type yields a token. Any other credential
    // returns without calling either callback, so the view model gets no follow-up action.
    when (credential) {
        // GoogleIdToken credential
        is CustomCredential -> {
            if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                try {
                    // Extract the ID token and pass it on.
                    val googleIdTokenCredential = GoogleIdTokenCredential
                        .createFrom(credential.data)

                    val idToken = googleIdTokenCredential.idToken
                    onIdTokenReceived(idToken)

                } catch (e: GetCredentialException) {
                    // Only errors of the GetCredentialException type are caught here. Any other
                    // error propagates out of handleSignIn to the caller's catch block.
                    handleFailure(activity, onError, e)
                }
            }
        }
    }
}

private fun handleFailure(
    activity: Activity,
    onError: (Throwable) -> Unit,
    e: GetCredentialException
) {
    // A missing account gets a toast and no callback, a user cancellation is silent, and every
    // other error goes to onError, which the caller maps to PurchaseVerified.
    if (e is NoCredentialException) {
        Toast.makeText(
            activity.applicationContext,
            com.norrivan.presentationcommon.R.string.google_sign_in_no_google_account_found, Toast.LENGTH_LONG
        ).show()
    } else if (e !is GetCredentialCancellationException) {
        onError(e)
    }
}
