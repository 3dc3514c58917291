/*
 * Renders the login form as a stateless Compose layout: it reads everything it shows from a
 * LoginUiState and reports user input only through the single setAction callback. Typing in either
 * field, pressing Done on the keyboard, and tapping the forgot-password or login button each send
 * a LoginContract.LoginAction upward, so the caller owns every state change. The whole form fades
 * out while state.isLoading is true and fades back in when it clears. Width adapts to device type:
 * phones get a full-width form, other devices a fixed credentials width.
 */
package com.norrivan.presentation.login.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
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
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.CredentialsErrorMessage
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.EpixTextInput
import com.norrivan.presentation.components.StartupScreenTitle
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.components.theme.CustomColors
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.LoginTrackAction
import com.norrivan.presentation.login.LoginContract
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer6dp

@Composable
internal fun LoginScreenContent(
    state: LoginContract.LoginUiState,
    setAction: (LoginContract.LoginAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used in two places, the tap detector on the outer column and the password field's Done
    // handler; both clear focus to hide the keyboard.
    val focusManager = LocalFocusManager.current
    // Reads LocalConfiguration, so the phone-or-not decision is recomputed whenever the
    // configuration changes, for example on rotation.
    val deviceType =
        getDeviceType(configuration = LocalConfiguration.current)
    val isPhone = isPhone(deviceType)

    // Once fadeOut finishes, the content leaves composition. The scroll state remembered inside it
    // is then lost, and the form starts at the top when loading ends.
    AnimatedVisibility(
        visible = !state.isLoading,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                // Tapping outside the inputs dismisses the keyboard
                .pointerInput(Unit) {
                    // Keyed on Unit, so the gesture detector is installed once and not restarted
                    // on recomposition.
                    detectTapGestures(onTap = { focusManager.clearFocus() })
                },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Padding is applied before the width modifier, so the padding sits outside the chosen
            // width. On a phone the content spans the screen width minus both horizontal paddings.
            // Otherwise the content is exactly input_credentials_width, with the paddings added
            // around it.
            Column(
                modifier = Modifier.padding(
                    start = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
                    end = dimensionResource(R.dimen.startup_screen_general_horizontal_padding),
                    top = dimensionResource(R.dimen.choose_plan_padding_top),
                ).then(
                    if (isPhone) {
                        Modifier.fillMaxWidth()
                    } else {
                        Modifier.width(
                            dimensionResource(R.dimen.input_credentials_width),
                        )
                    },
                ),
                horizontalAlignment = Alignment.Start,
            ) {
                StartupScreenTitle(stringResource(R.string.login_title))

                // An empty message hides the block. When a message appears or disappears, the
                // block animates in or out instead of jumping.
                AnimatedVisibility(visible = state.globalErrorMessage.isNotEmpty()) {
                    Column(
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The spacer sits inside the animated column, so the gap collapses
                        // together with the message instead of remaining when no error is shown.
                        VerticalSpacer6dp()
                        CredentialsErrorMessage(state.globalErrorMessage)
                    }
                }

                VerticalSpacer32dp()

                // Email Text Input
                EpixTextInput(
                    label = stringResource(R.string.email_label_text),
                    textFieldState = state.email,
                    errorMessage = state.emailErrorMessage,
                    imeAction = ImeAction.Next,
                    keyboardType = KeyboardType.Email,
                    onValueChange = { setAction(LoginContract.LoginAction.EmailValueChanged(it)) },
                )

                VerticalSpacer32dp()

                // Password Text Input
                EpixTextInput(
                    label = stringResource(R.string.password_label_text),
                    textFieldState = state.password,
                    errorMessage = state.passwordErrorMessage,
                    imeAction = ImeAction.Done,
                    keyboardType = KeyboardType.Password,
                    onValueChange = { setAction(LoginContract.LoginAction.PasswordValueChanged(it)) },
                    isPasswordField = true,
                    onDone = trackClick(LoginTrackAction.LOGIN.value) {
                        // Done sends the same LoginClicked as the login button and is tracked
                        // under the same LOGIN action name, so both paths are reported as one
                        // action.
                        setAction(LoginContract.LoginAction.LoginClicked)
                        // force = true clears focus even if the focused field would otherwise keep
                        // it, which closes the keyboard after submitting.
                        focusManager.clearFocus(force = true)
                    },
                )

                // The width is capped at input_max_width, and align(End) overrides the column's
                // Start alignment for this button only. The transparent container leaves only the
                // underlined text visible.
                ThrottledClickButton(
                    onClick = {
                        setAction(LoginContract.LoginAction.ForgotYourPasswordClicked)
                    },
                    modifier = Modifier
                        .widthIn(
                            min = 0.dp,
                            max = dimensionResource(id = R.dimen.input_max_width),
                        )
                        .align(Alignment.End)
                        .wrapContentHeight(),
                    contentPadding = PaddingValues(all = 1.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                    ),
                ) {
                    // The explicit fontFamily and fontSize arguments take precedence over the
                    // style, which here only adds the underline.
                    Text(
                        text = stringResource(R.string.forgot_password_button),
                        color = CustomColors.birdBlue,
                        style = TextStyle(
                            textDecoration = TextDecoration.Underline,
                        ),
                        fontFamily = FontFamily(Font(R.font.figtree_regular)),
                        fontSize = 15.sp,
                    )
                }

                VerticalSpacer32dp()

                // Login Button
                EpixButton(
                    text = stringResource(R.string.login_button),
                    maxWidth = dimensionResource(R.dimen.input_max_width),
                    doOnClick = trackClick(LoginTrackAction.LOGIN.value) {
                        // Unlike the keyboard Done path, this click leaves focus as it is.
                        setAction(LoginContract.LoginAction.LoginClicked)
                    },
                )

                // Receives the same setAction, so any actions it emits go through the same channel
                // as the rest of the form.
                ExternalLogInOptions(
                    state.faqsUrl,
                    state.ageRestricted,
                    setAction,
                )

                // Keeps space below the last item when the form is scrolled to its end.
                VerticalSpacer32dp()
            }
        }
    }
}
