/*
 * Renders the account registration form as a stateless composable: it reads everything it shows
 * from a RegisterUiState and reports each user interaction back through the single setAction
 * callback as a RegisterAction. The email and password inputs, the continue button, the legal
 * links, Google sign-in and the log-in link each map to their own action, so the caller owns all
 * form state and this code holds only a scroll state. Layout depends on device type: phones
 * stretch the form to full width, while other devices cap it at a fixed width dimension. The
 * outside-tap path, the keyboard Done key and the continue button all clear focus, which closes
 * the soft keyboard.
 */
package com.norrivan.presentation.register.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.CredentialsErrorMessage
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.EpixTextInput
import com.norrivan.presentation.components.GoogleSignInButton
import com.norrivan.presentation.components.StartupScreenTitle
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.components.buildLegalText
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.RegisterTrackAction
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.register.RegisterContract
import com.norrivan.presentation.register.RegisterContract.RegisterAction
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.loginDividerColor

/**
 * Callers must feed the updated state back in after each action; the inputs show state.email and
 * state.password rather than keeping their own text, so a dropped EmailValueChanged or
 * PasswordValueChanged leaves the field unchanged.
 */
@Composable
fun RegisterScreenContent(
    state: RegisterContract.RegisterUiState,
    setAction: (RegisterAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read here because CompositionLocal values are only available during composition; the tap
    // detector and click lambdas below capture this instance instead of reading it themselves.
    val focusManager = LocalFocusManager.current
    val configuration = LocalConfiguration.current
    // LocalConfiguration changes on rotation or resize, which recomposes this function and
    // recomputes isPhone; it drives both the form width and the log-in button modifier.
    val isPhone = isPhone(getDeviceType(configuration))

    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            // Tapping anywhere outside an input dismisses the keyboard
            .pointerInput(Unit) {
                // Keyed on Unit, so the gesture coroutine is never restarted on recomposition and
                // keeps the focusManager captured when it first started.
                detectTapGestures(onTap = {
                    focusManager.clearFocus(true)
                })
            }
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Horizontal padding comes from a shared startup-screen dimension, so this form lines up
        // with the other startup screens that use it.
        Column(
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
                    top = dimensionResource(R.dimen.choose_plan_padding_top),
                    end = dimensionResource(R.dimen.startup_screen_general_horizontal_padding)
                )
                .then(
                    if (isPhone) {
                        Modifier.fillMaxWidth()
                    } else {
                        // On non-phone devices the form has a fixed width. The outer column
                        // centres it, while its own children stay start-aligned.
                        Modifier.width(dimensionResource(R.dimen.input_credentials_width))
                    }
                ),
            horizontalAlignment = Alignment.Start
        ) {
            StartupScreenTitle(stringResource(R.string.register_screen_title))

            // An empty globalErrorMessage hides the banner with an animation; any non-empty text
            // shows it, together with its 24dp top spacer.
            AnimatedVisibility(visible = state.globalErrorMessage.isNotEmpty()) {
                Column(horizontalAlignment = Alignment.Start) {
                    VerticalSpacer24dp()
                    CredentialsErrorMessage(state.globalErrorMessage)
                }
            }
            VerticalSpacer32dp()

            // ImeAction.Next moves keyboard focus on to the password field; the email field has no
            // submit handler of its own.
            EpixTextInput(
                label = stringResource(R.string.email_label_text),
                textFieldState = state.email,
                errorMessage = state.emailErrorMessage,
                imeAction = ImeAction.Next,
                keyboardType = KeyboardType.Email,
                onValueChange = { text ->
                    setAction(RegisterAction.EmailValueChanged(text))
                },
                isPasswordField = false,
                placeholder = stringResource(R.string.email_placeholder_text)
            )
            VerticalSpacer24dp()

            // passwordIndications is passed as the policy hints for the field; their content is
            // decided upstream in the state.
            EpixTextInput(
                label = stringResource(R.string.password_label_text),
                textFieldState = state.password,
                errorMessage = state.passwordErrorMessage,
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Password,
                onValueChange = { text ->
                    setAction(RegisterAction.PasswordValueChanged(text))
                },
                isPasswordField = true,
                placeholder = stringResource(R.string.password_placeholder_text),
                policy = state.passwordIndications,
                onDone = trackClick(RegisterTrackAction.CONTINUE.value) {
                    // The keyboard Done key dispatches the same ContinueClicked action as the
                    // button below and is tracked under the same CONTINUE name, so both submit
                    // paths behave alike for the caller and for analytics.
                    setAction(RegisterAction.ContinueClicked)
                    focusManager.clearFocus(true)
                }
            )
            VerticalSpacer32dp()

            // While loading, a fixed-height skeleton takes the place of the legal text, so the
            // layout below does not jump when loading ends.
            if (state.isLoading) {
                EpixSkeleton(
                    modifier = Modifier
                        .height(dimensionResource(R.dimen.register_account_skeleton_height))
                        .width(dimensionResource(R.dimen.input_max_width))
                )
            } else {
                // When legalUrls is null, nothing is drawn here and only the following spacer
                // remains. Each link sends its own URL along with a string resource id for its
                // display name.
                state.legalUrls?.let { legalUrls ->
                    Text(
                        text = buildLegalText(
                            text = stringResource(R.string.register_terms_of_use),
                            onPrivacyPolicyClicked = {
                                setAction(
                                    RegisterAction.LegalUrlClicked(
                                        url = legalUrls.privacyPolicyUrl,
                                        nameResId = R.string.privacy
                                    )
                                )
                            },
                            onTermsOfUseClicked = {
                                setAction(
                                    RegisterAction.LegalUrlClicked(
                                        url = legalUrls.termsOfUseUrl,
                                        nameResId = R.string.terms
                                    )
                                )
                            },
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            textColor = accent5,
                        ),
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Light)
                    )
                }
            }

            Spacer(
                modifier = Modifier.height(
                    height = dimensionResource(R.dimen.register_account_continue_button_spacer)
                )
            )

            // Clears focus before dispatching, so the keyboard is already closing when the caller
            // reacts to ContinueClicked.
            EpixButton(
                modifier = Modifier.fillMaxWidth(),
                doOnClick = trackClick(RegisterTrackAction.CONTINUE.value) {
                    focusManager.clearFocus(force = true)
                    setAction(RegisterAction.ContinueClicked)
                },
                text = stringResource(R.string.button_continue_text),
                textStyle = TextStyle(
                    color = background2,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 24.sp
                )
            )

            Spacer(
                modifier = Modifier.height(
                    height = dimensionResource(R.dimen.create_account_divider_top_spacer)
                )
            )

            // The two dividers have equal weight 1f, so they split the width left over after the
            // "or" label equally, keeping the label centred in the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                HorizontalDivider(
                    modifier = Modifier.weight(1f),
                    color = loginDividerColor
                )

                Text(
                    text = "or",
                    color = accent3,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 14.sp,
                    modifier = Modifier.padding(
                        horizontal = dimensionResource(R.dimen.login_provider_divider_padding_horizontal)
                    )
                )

                HorizontalDivider(
                    modifier = Modifier.weight(1f),
                    color = loginDividerColor
                )
            }

            Spacer(
                modifier = Modifier.height(
                    height = dimensionResource(R.dimen.create_account_divider_bottom_spacer)
                )
            )

            // The only thing forwarded from Google sign-in is the ID token, wrapped in
            // IdTokenReceived. Exchanging it for a session is left to whatever handles the action;
            // callingScreen tags the button's events with the create-account view.
            GoogleSignInButton(
                filterByAuthorizedAccounts = false,
                callingScreen = TrackView.CREATE_YOUR_ACCOUNT.value,
                modifier = Modifier.fillMaxWidth(),
                onIdTokenReceived = { idToken ->
                    setAction(RegisterAction.IdTokenReceived(idToken))
                }
            )

            Spacer(
                modifier = Modifier.height(
                    height = dimensionResource(R.dimen.register_account_space_to_log_in_button)
                )
            )

            // The click is throttled by ThrottledClickButton, and the transparent colours, null
            // elevation and zero padding make the button look like plain text.
            ThrottledClickButton(
                modifier = if (isPhone) {
                    Modifier.fillMaxWidth()
                } else {
                    // Without fillMaxWidth the button wraps its text. Modifier.align here comes
                    // from the enclosing ColumnScope and pins it to the start edge of the
                    // fixed-width form.
                    Modifier.align(Alignment.Start)
                },
                elevation = null,
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                contentPadding = PaddingValues(0.dp),
                onClick = trackClick(RegisterTrackAction.LOG_IN.value) {
                    setAction(RegisterAction.LoginClicked)
                },
            ) {
                Text(
                    text = "Already have an account? Log in",
                    color = accent3,
                )
            }

            VerticalSpacer32dp()
        }
    }
}

/**
 * The preview renders only the theme with empty content; RegisterScreenContent is not called here,
 * so it shows none of the form.
 */
@Preview
@Composable
private fun RegisterScreenContentPreview() {
    EpixTheme {
    }
}
