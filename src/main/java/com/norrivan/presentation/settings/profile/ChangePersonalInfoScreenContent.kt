/*
 * Renders a scrollable form for editing first name, last name and zip code, driven entirely by a
 * ProfileState and reporting every edit or submit as a ProfileAction through setAction. The
 * composable keeps no field state of its own, only scroll position. Text and error messages are
 * read from the state, so typing only shows once the owner of setAction feeds an updated state
 * back. Pressing Done on the zip field and pressing save both send the same confirm action, and
 * the Done path also clears focus.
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
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction.FirstNameValueChanged
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction.LastNameValueChanged
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction.OnConfirmChangePersonalInfoClicked
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction.ZipCodeValueChanged
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileState
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent2

@Composable
fun ChangePersonalInfoScreenContent(
    state: ProfileState,
    setAction: (ProfileAction) -> Unit,
    modifier: Modifier = Modifier,
    manager: FocusManager = LocalFocusManager.current,
) {
    // verticalScroll comes before padding, so the horizontal padding is applied inside the
    // scrolled content rather than around the scroll container.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(state = rememberScrollState())
            .padding(horizontal = 16.dp)
            .fillMaxSize()
            .pointerInput(Unit) {
                // A tap anywhere on the form clears focus with force set to true, so the focused
                // field loses focus. Keying pointerInput on Unit keeps the same detector across
                // recompositions instead of restarting it.
                detectTapGestures(onTap = { manager.clearFocus(true) })
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacer32dp()
        Text(
            text = stringResource(R.string.change_personal_info_screen_title),
            color = accent2,
            fontSize = 28.sp,
            fontWeight = FontWeight.Light
        )
        VerticalSpacer32dp()

        // Each keystroke is forwarded as FirstNameValueChanged carrying the new value. The field
        // shows state.firstNameOnChange, so nothing changes on screen until the state is updated.
        EpixTextInput(
            label = stringResource(R.string.first_name_label_text),
            textFieldState = state.firstNameOnChange,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            onValueChange = { setAction(FirstNameValueChanged(it)) },
            placeholder = stringResource(R.string.first_name_placeholder),
            errorMessage = state.firstNameFieldErrorMessage
        )

        VerticalSpacer32dp()

        // Mirrors the first-name field, reading lastNameOnChange and lastNameFieldErrorMessage and
        // sending LastNameValueChanged.
        EpixTextInput(
            label = stringResource(R.string.last_name_label_text),
            textFieldState = state.lastNameOnChange,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Text,
            onValueChange = { setAction(LastNameValueChanged(it)) },
            placeholder = stringResource(R.string.last_name_placeholder),
            errorMessage = state.lastNameFieldErrorMessage
        )

        VerticalSpacer32dp()

        // The zip field requests a numeric keyboard and the Done action. Unlike the two name
        // fields, it passes the state through value rather than textFieldState.
        EpixTextInput(
            label = stringResource(R.string.zip_code_label_text),
            value = state.zipCodeOnChange,
            imeAction = ImeAction.Done,
            keyboardType = KeyboardType.Number,
            onValueChange = { setAction(ZipCodeValueChanged(it)) },
            placeholder = stringResource(R.string.zip_code_placeholder),
            errorMessage = state.zipCodeFieldErrorMessage,
            onImeActionClick = {
                setAction(OnConfirmChangePersonalInfoClicked)
                manager.clearFocus(force = true)
            }
        )

        VerticalSpacer32dp()

        // Sends the confirm action without clearing focus, unlike the Done path on the zip field.
        EpixButton(
            text = stringResource(R.string.save_button_text),
            doOnClick = { setAction(OnConfirmChangePersonalInfoClicked) }
        )
    }
}

@Preview
@Composable
private fun PreviewChangePersonalInfoScreenContent() {
    EpixTheme {
        // setAction is a no-op here, so edits and clicks in the preview never change the displayed
        // state.
        ChangePersonalInfoScreenContent(
            state = changePersonalInfoState,
            setAction = {}
        )
    }
}
