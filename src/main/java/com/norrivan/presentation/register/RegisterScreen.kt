/*
 * Draws the registration form as a scrolling Compose column and turns every user interaction into
 * a RegisterAction passed to setAction, without changing any screen state itself. Data comes in
 * only through RegisterUiState: field values, field and global error messages, and optional legal
 * URLs. One-off results arrive on the effect flow and go to handleEffects, which navigates through
 * navigateTo or uses the host activity to open a URL, show a dialog or toast, or finish with a
 * result. The conflict dialog sends its login choice back through the same setAction path, so
 * every user decision reaches the same place.
 */
package com.norrivan.presentation.register

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavDirections
import com.norrivan.presentation.R
import com.norrivan.presentation.components.CredentialsErrorMessage
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.EpixTextInput
import com.norrivan.presentation.components.GoogleSignInButton
import com.norrivan.presentation.components.ScreenTitle
import com.norrivan.presentation.components.buildLegalText
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.dialog.AccountConflictErrorDialogArgs
import com.norrivan.presentation.register.RegisterContract.RegisterAction
import com.norrivan.presentation.register.RegisterContract.RegisterEffect
import com.norrivan.presentation.register.RegisterContract.RegisterUiState
import com.norrivan.presentationcommon.components.HandleEffects
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.getActivity
import kotlinx.coroutines.flow.Flow

@Composable
fun RegisterScreen(
    state: RegisterUiState,
    effect: Flow<RegisterEffect>,
    setAction: (RegisterAction) -> Unit,
    navigateTo: (NavDirections) -> Unit,
    modifier: Modifier = Modifier
) {

    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    val verticalSpacing = dimensionResource(R.dimen.startup_space_between_items_in_column)
    // handleEffects takes this as nullable; any effect that needs the activity does nothing when
    // it is null.
    val activity = LocalContext.current.getActivity()

    // Each RegisterEffect from the flow is passed to handleEffects together with this
    // composition's activity and callbacks.
    HandleEffects(effect) { handleEffects(it, activity, navigateTo, setAction) }

    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .pointerInput(Unit) {
                // A tap anywhere on blank space clears focus, which closes the keyboard. The Unit
                // key installs the tap detector once and keeps it across recompositions.
                detectTapGestures(onTap = { focusManager.clearFocus(true) })
            }
            .padding(horizontal = dimensionResource(R.dimen.activity_padding)),
        verticalArrangement = Arrangement.spacedBy(verticalSpacing),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This top gap is separate from the spacedBy spacing, which only goes between items.
        Spacer(Modifier.height(dimensionResource(R.dimen.startup_fragments_top_padding)))
        ScreenTitle(stringResource(R.string.register_title))
        RegisterSubtitle()
        // The error block is shown only while the global message is non-empty, and it animates in
        // and out as that changes.
        AnimatedVisibility(visible = state.globalErrorMessage.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CredentialsErrorMessage(errorMessage = state.globalErrorMessage)
            }
        }
        // Each keystroke sends EmailValueChanged. The field shows state.email, so typed text
        // appears only once the state is updated.
        EpixTextInput(
            stringResource(R.string.email),
            state.email,
            state.emailErrorMessage,
            false,
            ImeAction.Next,
            KeyboardType.Email,
            { setAction(RegisterAction.EmailValueChanged(it)) },
        )
        // The last lambda sends the same ContinueClicked as the Continue button, then clears
        // focus. The null fills the parameter slot between the value callback and that lambda.
        EpixTextInput(
            stringResource(R.string.password),
            state.password,
            state.passwordErrorMessage,
            true,
            ImeAction.Done,
            KeyboardType.Password,
            { setAction(RegisterAction.PasswordValueChanged(it)) },
            null,
            {
                setAction(RegisterAction.ContinueClicked)
                focusManager.clearFocus(true)
            }
        )
        // The legal text appears only while legalUrls is non-null. Inside run, this refers to the
        // legal URLs.
        state.legalUrls?.run {
            val termsOfUse = stringResource(R.string.terms_of_use)
            val legalText = buildLegalText(
                termsOfUse = termsOfUse,
                privacyPolicyUrl = this.privacyPolicyUrl,
                termsOfUseUrl = this.termsOfUseUrl
            )
            // The offset is the tapped character's index. Asking for annotations from offset to
            // offset returns only those covering that character. A tap outside both tagged ranges
            // sends nothing, and the tags must match the ones the annotated text carries.
            ClickableText(
                text = legalText,
                style = MaterialTheme.typography.overline,
                modifier = Modifier
                    .widthIn(0.dp, dimensionResource(R.dimen.input_max_width)),
                onClick = { offset ->
                    legalText.getStringAnnotations(
                        tag = "Terms URL",
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let {
                        // Tapping either link sends LegalUrlClicked with the URL stored in its
                        // own annotation and that document's name, so one action opens both.
                        setAction(RegisterAction.LegalUrlClicked(it.item, R.string.terms))
                    }
                    legalText.getStringAnnotations(
                        tag = "Privacy URL",
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let {
                        // The second argument is the string resource for the document's name, not
                        // text.
                        setAction(RegisterAction.LegalUrlClicked(it.item, R.string.privacy))
                    }
                }
            )
        }
        // The full-width column centres the button on its own row, whatever width the button
        // takes.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            EpixButton(
                text = stringResource(R.string.button_continue_text),
                doOnClick = { setAction(RegisterAction.ContinueClicked) },
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The ID token the button returns is forwarded unchanged as IdTokenReceived.
            GoogleSignInButton(
                false,
                { setAction(RegisterAction.IdTokenReceived(it)) }
            )
        }
        // With a transparent background and no elevation, this button looks like a plain text link
        // in the primary colour.
        ThrottledClickButton(
            onClick = { setAction(RegisterAction.LoginClicked) },
            elevation = null,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent,
            ),
            content = {
                Text(
                    text = stringResource(R.string.register_login_button),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.button,
                    color = MaterialTheme.colors.primary
                )
            }
        )
        // Adds room below the last item so the bottom of the scroll does not end flush against the
        // login link.
        Spacer(Modifier.height(verticalSpacing))
    }
}

/**
 * Matches each effect to one side effect. Navigation effects use navigateTo. The others need the
 * activity, and with a null activity they do nothing.
 */
private fun handleEffects(
    effect: RegisterEffect,
    activity: Activity?,
    navigateTo: (NavDirections) -> Unit,
    setEvent: (RegisterAction) -> Unit
) {
    when (effect) {
        is RegisterEffect.NavigateToLogin -> {
            // The true is passed as the login destination's argument.
            navigateTo(RegisterFragmentDirections.actionRegisterDestToLoginDest(true))
        }

        is RegisterEffect.NavigateToChooseMso -> {
            navigateTo(RegisterFragmentDirections.actionRegisterDestToChooseMsoDest())
        }

        is RegisterEffect.ShowConflictDialog -> {
            showConflictErrorDialog(
                activity = activity,
                setEvent = setEvent,
                errorMessage = effect.message
            )
        }

        is RegisterEffect.NavigateToWebView -> {
            // Hands the URL to whichever app handles viewing it, outside this activity.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
            activity?.startActivity(intent)
        }

        is RegisterEffect.CloseActivityWithUser -> {
            // setResult runs before finish, so the caller gets the result code and the
            // user_logged_in extra. apply returns the activity, so finish runs only when one
            // exists.
            val intent = Intent().putExtra("user_logged_in", true)
            activity?.apply {
                setResult(1, intent)
            }?.finish()
        }

        is RegisterEffect.NavigateToChoosePlan -> {
            navigateTo(RegisterFragmentDirections.actionRegisterDestToOffersDest(true))
        }

        is RegisterEffect.ShowToastMessage -> {
            // The application context is used, so the toast is not tied to the activity that shows
            // it.
            activity?.let { Toast.makeText(it.applicationContext, effect.message, Toast.LENGTH_LONG).show() }
        }
    }
}

/**
 * Shows the conflict message and wires the dialog's login choice to send LoginClicked, the same
 * action as the login link. The cast requires the host to be an AppCompatActivity.
 */
private fun showConflictErrorDialog(
    activity: Activity?,
    setEvent: (RegisterAction) -> Unit,
    errorMessage: String
) {
    activity?.apply {
        AccountConflictErrorDialogArgs(
            message = errorMessage,
            loginAction = { setEvent(RegisterAction.LoginClicked) }
        ).show(activity as AppCompatActivity)
    }
}

@Preview
@Composable
fun RegisterScreenPreview() {
    EpixTheme {

    }
}
