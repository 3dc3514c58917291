/*
 * Renders the change-password form from a ProfileContract.ProfileState and sends every edit and
 * submit back through setAction as a ProfileAction. The composable holds no field state of its
 * own: each input shows a value from state, and each keystroke is only an action, so the caller
 * must supply an updated state before the text changes on screen. Submitting works two ways, from
 * the Done key on the last field or from the save button, and both send
 * OnConfirmChangePasswordClicked. A tap on empty space clears focus.
 */
package com.norrivan.presentation.settings.profile

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.EpixTextInput
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent2

/**
 * focusManager defaults to the ambient LocalFocusManager read during composition, but a caller can
 * pass its own. The tap handler and the Done action both use this one instance.
 */
@Composable
fun ChangePasswordScreenContent(
    state: ProfileContract.ProfileState,
    setAction: (ProfileContract.ProfileAction) -> Unit,
    modifier: Modifier = Modifier,
    focusManager: FocusManager = LocalFocusManager.current
) {

    Column(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .pointerInput(Unit) {
                // Keying pointerInput on Unit installs the tap detector once, so recomposition
                // does not restart it. clearFocus(true) forces focus off the focused field even if
                // that field would keep it.
                detectTapGestures(onTap = {
                    focusManager.clearFocus(true)
                })
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        VerticalSpacer32dp()

        Text(
            text = stringResource(R.string.change_password_screen_title),
            color = accent2,
            fontWeight = FontWeight.Light,
            fontSize = 28.sp
        )

        VerticalSpacer32dp()

        // The current-password field reads passwordValidation, and its support text is
        // passwordValidationError as the state gives it.
        EpixTextInput(
            label = stringResource(R.string.confirm_current_password_label_text),
            inputValue = state.passwordValidation,
            supportedText = state.passwordValidationError,
            errorMessage = true,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Password,
            onValueChange = { newValue ->
                setAction(ProfileContract.ProfileAction.ConfirmPasswordValueChanged(newValue))
            },
            placeholder = stringResource(R.string.current_password)
        )

        VerticalSpacer32dp()

        // When showPasswordTooShortFieldError is true, the localized too-short message replaces
        // newPasswordErrorMessage. For example, with the flag true and a server message set, only
        // the too-short text shows.
        EpixTextInput(
            label = stringResource(R.string.new_password_label_text),
            inputValue = state.passwordOnChange,
            supportedText = if (state.showPasswordTooShortFieldError) stringResource(R.string.error_password_too_short) else state.newPasswordErrorMessage,
            errorMessage = true,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Password,
            onValueChange = { newValue ->
                setAction(ProfileContract.ProfileAction.NewPasswordValueChanged(newValue))
            },
            placeholder = stringResource(R.string.password_hint)
        )

        VerticalSpacer32dp()

        // The mismatch text shows only while showConfirmNewPasswordFieldError is set, and
        // otherwise an empty string is passed. Pressing Done sends the submit action first and
        // then clears focus.
        EpixTextInput(
            label = stringResource(R.string.confirm_new_password_label_text),
            inputValue = state.confirmNewPasswordOnChange,
            supportedText = if (state.showConfirmNewPasswordFieldError) stringResource(R.string.error_password_miss_match) else "",
            errorMessage = true,
            imeAction = ImeAction.Done,
            keyboardType = KeyboardType.Password,
            onValueChange = { newValue ->
                setAction(ProfileContract.ProfileAction.ConfirmNewPasswordValueChanged(newValue))
            },
            placeholder = stringResource(R.string.password_hint),
            onImeAction = {
                setAction(ProfileContract.ProfileAction.OnConfirmChangePasswordClicked)
                focusManager.clearFocus(true)
            }
        )

        VerticalSpacer32dp()

        // Sends the same submit action as the Done key, but leaves focus where it is, so any open
        // field stays focused.
        EpixButton(
            label = stringResource(R.string.save_button_text),
            doOnClick = { setAction(ProfileContract.ProfileAction.OnConfirmChangePasswordClicked) }
        )
    }
}

@Preview
@Composable
private fun PreviewChangePasswordScreen() {
    EpixTheme {

    }
}
