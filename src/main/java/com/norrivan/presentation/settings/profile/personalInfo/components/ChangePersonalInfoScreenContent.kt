/*
 * Lays out the personal-info form: first name, last name and zip code inputs, then a Save button,
 * in a scrolling column. Each input shows its matching state field and error message, and every
 * keystroke becomes a ValueChanged action, so validation and the saved values live wherever
 * onAction leads. The Save button and the zip code's Done key both send
 * OnConfirmChangePersonalInfoClicked, so either way of submitting reaches the same handler. A
 * preview renders the form with default state.
 */
package com.norrivan.presentation.settings.profile.personalInfo.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.EpixTextInput
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoContract.ChangePersonalInfoAction
import com.norrivan.presentation.settings.profile.personalInfo.ChangePersonalInfoContract.ChangePersonalInfoState
import com.norrivan.presentationcommon.components.VerticalSpacer32dp

/**
 * Holds no state of its own. Every edit and submit goes through onAction, and the fields show
 * only what state holds. The title is shown by the top app bar.
 */
@Composable
fun ChangePersonalInfoScreenContent(
    state: ChangePersonalInfoState,
    onAction: (ChangePersonalInfoAction) -> Unit,
    modifier: Modifier = Modifier,
    manager: FocusManager = LocalFocusManager.current,
) {
    // Padding comes after verticalScroll, so the 16dp margin scrolls with the content. Tapping
    // outside the fields clears focus, which closes the keyboard.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(state = rememberScrollState())
            .padding(horizontal = 16.dp)
            .pointerInput(Unit) {
                // The force flag clears focus even where the focused field would hold on to it.
                // The FocusManager comes from a parameter, so a host or test can pass its own.
                detectTapGestures(onTap = { manager.clearFocus(true) })
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 32dp spacers give the same gap above the first field and between each pair of
        // controls.
        VerticalSpacer32dp()

        // The shown text is state.firstNameOnChange, so a keystroke appears only after the action
        // updates state.
        EpixTextInput(
            label = stringResource(R.string.first_name_label_text),
            textFieldState = state.firstNameOnChange,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            onValueChange = { onAction(ChangePersonalInfoAction.FirstNameValueChanged(it)) },
            placeholder = stringResource(R.string.first_name_placeholder),
            errorMessage = state.firstNameFieldErrorMessage
        )

        VerticalSpacer32dp()

        // Next moves on to the zip code, as the first name's Next moves on to the last name. The
        // shown text again comes only from state, here lastNameOnChange.
        EpixTextInput(
            label = stringResource(R.string.last_name_label_text),
            textFieldState = state.lastNameOnChange,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            onValueChange = { onAction(ChangePersonalInfoAction.LastNameValueChanged(it)) },
            placeholder = stringResource(R.string.last_name_placeholder),
            errorMessage = state.lastNameFieldErrorMessage
        )

        VerticalSpacer32dp()

        // Done submits the same action as the Save button, then clears focus so the keyboard
        // closes.
        EpixTextInput(
            label = stringResource(R.string.zip_code_label_text),
            textFieldState = state.zipCodeOnChange,
            imeAction = ImeAction.Done,
            keyboardType = KeyboardType.Number,
            onValueChange = { onAction(ChangePersonalInfoAction.ZipCodeValueChanged(it)) },
            placeholder = stringResource(R.string.zip_code_placeholder),
            errorMessage = state.zipCodeFieldErrorMessage,
            onDone = {
                onAction(ChangePersonalInfoAction.OnConfirmChangePersonalInfoClicked)
                manager.clearFocus(force = true)
            }
        )

        VerticalSpacer32dp()

        // The button sends the confirm action but, unlike Done on the zip field, does not clear
        // focus itself.
        EpixButton(
            text = stringResource(R.string.save_button_text),
            doOnClick = { onAction(ChangePersonalInfoAction.OnConfirmChangePersonalInfoClicked) }
        )
    }
}

/**
 * Renders the form with ChangePersonalInfoState's default values inside the app theme.
 */
@Preview
@Composable
private fun PreviewChangePersonalInfoScreenContent() {
    EpixTheme {
        // onAction does nothing here, so typing in the preview leaves the fields unchanged.
        ChangePersonalInfoScreenContent(
            state = ChangePersonalInfoState(),
            onAction = {}
        )
    }
}
