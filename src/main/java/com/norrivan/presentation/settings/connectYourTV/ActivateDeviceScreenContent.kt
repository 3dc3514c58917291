/*
 * Renders the device-activation screen, where the user types a numeric code and submits it. The
 * composable holds no state of its own: it draws from the given ActivateDeviceUiState and reports
 * every edit and submit through setAction. The keyboard's Done key and the submit button run the
 * same steps: clear focus, then send SubmitClicked. Both are wrapped in trackClick under the same
 * ConnectTvTrackAction.SUBMIT name, so the two routes log the same action. A preview renders the
 * screen with a default state.
 */
package com.norrivan.presentation.settings.connectYourTV

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.EpixTextInput
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.ConnectTvTrackAction
import com.norrivan.presentation.settings.connectYourTV.ActivateDeviceContract.ActivateDeviceAction
import com.norrivan.presentation.settings.connectYourTV.ActivateDeviceContract.ActivateDeviceUiState
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun ActivateDeviceScreenContent(
    state: ActivateDeviceUiState,
    setAction: (ActivateDeviceAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read once per composition and shared by the tap handler, the Done callback and the button,
    // so all three clear focus through the same manager.
    val focusManager: FocusManager = LocalFocusManager.current
    // Modifier order matters here. The background comes after verticalScroll, so the gradient
    // covers the scrolled content. The tap handler and background come before padding, so taps on
    // the padded margins also clear focus and the gradient reaches the edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(background2, background3)
                )
            )
            // Tapping anywhere on the screen drops the keyboard focus
            .pointerInput(Unit) {
                // Because the key is Unit, the gesture detector is not restarted on recomposition.
                // force = true clears focus even if the focused field would refuse to give it up.
                detectTapGestures(onTap = {
                    focusManager.clearFocus(force = true)
                })
            }
            .padding(
                start = 16.dp,
                top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar),
                end = 16.dp
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacer32dp()
        Text(
            text = stringResource(R.string.activate_device_screen_title),
            color = accent2,
            fontSize = 20.sp,
            fontWeight = FontWeight.Light,
            fontFamily = clanOt
        )
        VerticalSpacer32dp()
        Text(
            text = stringResource(R.string.activate_device_description),
            color = accent2,
            fontSize = 14.sp,
            fontWeight = FontWeight.Light,
            fontFamily = clanOt,
            textAlign = TextAlign.Start
        )
        VerticalSpacer48dp()
        // The field's text comes from state, and each change is sent back as
        // ActivateDeviceCodeValueChanged rather than kept here. Typed text therefore appears only
        // as the state is updated in response.
        EpixTextInput(
            label = stringResource(R.string.activate_device_label_text),
            textFieldState = state.activateDeviceCode,
            errorMessage = if (state.shouldShowIncorrectCodeMessage) {
                stringResource(R.string.activate_device_wrong_code_error_message)
            } else {
                ""
            },
            imeAction = ImeAction.Done,
            keyboardType = KeyboardType.Number,
            onValueChange = { it: String ->
                setAction(
                    ActivateDeviceAction.ActivateDeviceCodeValueChanged(
                        it
                    )
                )
            },
            isPasswordField = false,
            placeholder = stringResource(R.string.activate_device_edit_text_hint),
            onDone = trackClick(ConnectTvTrackAction.SUBMIT.value) {
                // Focus is cleared before the submit action is sent, so the keyboard is dismissed
                // whatever the submit handling does next.
                focusManager.clearFocus(force = true)
                setAction(ActivateDeviceAction.SubmitClicked)
            }
        )
        VerticalSpacer32dp()
        // Runs the same two steps as onDone above. Any change to the submit sequence must be made
        // in both places to keep them alike.
        EpixButton(
            text = stringResource(R.string.activate_device_submitButton),
            doOnClick = trackClick(ConnectTvTrackAction.SUBMIT.value, onClick = {
                focusManager.clearFocus(force = true)
                setAction(ActivateDeviceAction.SubmitClicked)
            })
        )
        VerticalSpacer32dp()
        Text(
            text = stringResource(R.string.activate_device_note),
            color = accent2,
            fontSize = 14.sp,
            fontWeight = FontWeight.Light,
            textAlign = TextAlign.Center
        )
    }
}

@Preview(
    showBackground = true,
    device = "spec:width=411dp,height=891dp,dpi=420,orientation=portrait",
    heightDp = 700,
    widthDp = 411,

)
@Composable
private fun ActivateDeviceScreenContentPreview() {
    EpixTheme {
        // A default state and a no-op setAction, so typing or pressing submit in the preview
        // changes nothing.
        ActivateDeviceScreenContent(state = ActivateDeviceUiState(), setAction = { })
    }
}
