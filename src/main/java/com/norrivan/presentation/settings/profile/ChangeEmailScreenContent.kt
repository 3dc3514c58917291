/*
 * Renders the change-email form purely from a ProfileState and turns every user input into a
 * ProfileAction passed to setAction. The composable keeps no form state itself: field text, error
 * messages and the current email all arrive in state, and whoever handles the actions is expected
 * to send back an updated state. The page shows the current email, a new-email field, a confirm
 * field, a save button and a note, inside a vertically scrollable column. Pressing Done on the
 * confirm field and pressing Save both send OnConfirmChangeEmailClicked, and only the Done path
 * also clears focus.
 */
package com.norrivan.presentation.settings.profile

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.EpixTextInput
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileState
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3

/**
 * Callers may supply their own FocusManager; by default the one from the current composition is
 * used for both tap-to-clear and Done.
 */
@Composable
fun ChangeEmailScreenContent(
    state: ProfileState,
    setAction: (ProfileAction) -> Unit,
    modifier: Modifier = Modifier,
    manager: FocusManager = LocalFocusManager.current
) {

    Column(
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            // A tap anywhere on the screen clears the input focus
            .pointerInput(Unit) {
                // Keying pointerInput on Unit keeps the same gesture detector across
                // recompositions, and clearFocus(true) forces focus off even if the focused field
                // would refuse to give it up.
                detectTapGestures(
                    onTap = {
                        manager.clearFocus(true)
                    }
                )
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        VerticalSpacer32dp()

        Text(
            text = stringResource(id = R.string.change_email_screen_title),
            color = accent2,
            fontSize = TextUnit(28F, TextUnitType.Sp),
            fontWeight = FontWeight.Light
        )

        VerticalSpacer32dp()

        val currentEmailLabel = stringResource(id = R.string.current_email_label_text)

        Text(
            text = currentEmailLabel,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Start),
            color = accent3,
            fontSize = TextUnit(14F, TextUnitType.Sp),
            fontWeight = FontWeight.Light
        )

        VerticalSpacer16dp()

        // The existing address is shown read-only from state.email; only the fields below are
        // editable.
        Text(
            text = state.email,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Start),
            color = accent3,
            fontSize = TextUnit(14F, TextUnitType.Sp),
            fontWeight = FontWeight.Light
        )

        VerticalSpacer32dp()

        // Each keystroke is sent as EmailValueChanged, and its error text comes straight from
        // state, while ImeAction.Next moves focus toward the confirm field.
        EpixTextInput(
            label = stringResource(R.string.new_email_label_text),
            textFieldState = state.emailOnChange,
            errorMessage = state.emailOnChangeErrorMessage,
            isPasswordField = false,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Email,
            onValueChange = {
                setAction(ProfileAction.EmailValueChanged(it))
            },
            placeHolderText = stringResource(R.string.new_email_placeholder_text)
        )

        VerticalSpacer32dp()

        // State carries only a flag for the mismatch, so the message text is resolved here; when
        // the flag is false an empty string is passed instead.
        val confirmEmailErrorMessage: String =
            if (state.showConfirmNewEmailFieldError) stringResource(id = R.string.error_email_miss_match) else ""

        EpixTextInput(
            label = stringResource(R.string.confirm_new_email_label_text),
            textFieldState = state.confirmNewEmailOnChange,
            errorMessage = confirmEmailErrorMessage,
            isPasswordField = false,
            imeAction = ImeAction.Done,
            keyboardType = KeyboardType.Email,
            onValueChange = {
                setAction(ProfileAction.ConfirmNewEmailValueChanged(it))
            },
            placeHolderText = stringResource(R.string.confirm_new_email_placeholder_text),
            onDoneClick = {
                setAction(ProfileAction.OnConfirmChangeEmailClicked)
                manager.clearFocus(true)
            }

        )

        VerticalSpacer32dp()

        val saveBtnText = stringResource(id = R.string.save_button_text)
        // Unlike the Done key, this path does not clear focus, so a focused field stays focused
        // after saving.
        EpixButton(
            text = saveBtnText
        ) {
            setAction(ProfileAction.OnConfirmChangeEmailClicked)
        }

        VerticalSpacer32dp()

        Text(
            text = stringResource(id = R.string.change_email_note),
            modifier = Modifier
                .padding(horizontal = 32.dp),
            color = accent2,
            fontSize = TextUnit(14F, TextUnitType.Sp),
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Center
        )

    }
}

/**
 * The preview uses a default ProfileState and a setAction that ignores every action, so typing or
 * saving in it changes nothing.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewChangeEmailScreenContent() {
    EpixTheme {
        ChangeEmailScreenContent(
            state = ProfileState(),
            setAction = {}
        )
    }
}
