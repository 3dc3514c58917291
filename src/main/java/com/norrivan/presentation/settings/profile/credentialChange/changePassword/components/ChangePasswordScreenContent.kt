/*
 * Draws the change-password screen from a `ChangePasswordState` and reports user input only
 * through `setAction`. A gradient `Box` holds a scrollable column with a title, a description and
 * a button that sends `SendEmailButtonClicked`. While `state.showEmailSentPopup` is true, the
 * column fades to half opacity and an animated popup shows `state.responseMessage`. Closing the
 * popup sends `CloseEmailPopup`. A single device check from `getDeviceType`/`isPhone` picks the
 * column width, the popup's position, its entrance animation and the message text style.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changePassword.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.ProfileTrackAction
import com.norrivan.presentation.settings.profile.credentialChange.CredentialChangePopup
import com.norrivan.presentation.settings.profile.credentialChange.changePassword.ChangePasswordContract
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3

@Composable
fun ChangePasswordScreenContent(
    state: ChangePasswordContract.ChangePasswordState,
    setAction: (ChangePasswordContract.ChangePasswordAction) -> Unit,
    modifier: Modifier = Modifier
) {
    val focusManager = LocalFocusManager.current
    // The device type is worked out once per composition from the current configuration. It then
    // drives every phone/non-phone branch below, so the column, popup and message always agree on
    // layout.
    val screenWidthSize = getDeviceType(LocalConfiguration.current)

    // Animates toward 0.5 while the popup is shown and back to 1 when it is hidden, using the
    // default tween. The column applies this value through `graphicsLayer`, so the content behind
    // the popup dims without being recomposed.
    val popupAlpha by animateFloatAsState(
        targetValue = if (state.showEmailSentPopup) 0.5f else 1f,
        animationSpec = tween()
    )

    Box(
        Modifier
            .fillMaxSize()
            .background(brush = Brush.verticalGradient(listOf(background2, background3)))
    ) {
        // The caller's modifier comes first, so it cannot undo the width limit. On non-phones the
        // column is 344dp wide and pinned to the top centre of the `Box`. `pointerInput` sits
        // before `padding`, so taps on the padded margin also clear focus. The top padding adds
        // the top-bar padding to the screen's own top padding.
        Column(
            modifier = modifier
                .then(
                    if (isPhone(screenWidthSize)) Modifier
                    else Modifier
                        .width(344.dp)
                        .align(Alignment.TopCenter)
                )
                .verticalScroll(rememberScrollState())
                // Tapping outside the input fields clears the focus
                .pointerInput(Unit) {
                    // `clearFocus(true)` forces focus to clear. Because the key is `Unit`, this
                    // detector is not restarted when the screen recomposes.
                    detectTapGestures(onTap = { focusManager.clearFocus(true) })
                }
                .graphicsLayer { alpha = popupAlpha }
                .padding(
                    start = dimensionResource(id = R.dimen.change_credential_screen_horizontal_padding),
                    top = dimensionResource(id = R.dimen.general_fragment_top_padding_top_bar) + dimensionResource(
                        id = R.dimen.change_credential_screen_top_padding
                    ),
                    end = dimensionResource(id = R.dimen.change_credential_screen_horizontal_padding)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.change_password_screen_title),
                color = accent5,
                style = MaterialTheme.typography.displayLarge
            )
            VerticalSpacer16dp()
            Text(
                text = stringResource(id = R.string.change_password_screen_description),
                color = accent5,
                style = MaterialTheme.typography.bodyMedium
            )
            VerticalSpacer32dp()

            // `trackClick` wraps the handler so each press is also reported under the
            // `CHANGE_PASSWORD` action name. The screen itself only emits the action; it does not
            // change `state`.
            EpixButton(
                text = stringResource(id = R.string.change_credential_screen_button_text),
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = background2,
                    fontWeight = FontWeight.Medium
                ),
                doOnClick = trackClick(ProfileTrackAction.CHANGE_PASSWORD.value) {
                    setAction(
                        ChangePasswordContract.ChangePasswordAction.SendEmailButtonClicked
                    )
                }
            )
        }

        // Only the non-phone branch adds 40dp horizontal padding around a centred popup; phones
        // anchor it to the bottom edge. On phones `initialOffsetY = { it }` starts the popup one
        // full popup height below its final spot, so it slides up while fading in. Other devices
        // scale it in. No exit transition is given, so `AnimatedVisibility`'s default applies.
        AnimatedVisibility(
            modifier = Modifier.then(
                if (isPhone(screenWidthSize)) Modifier.align(Alignment.BottomCenter) else Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 40.dp)
            ),
            visible = state.showEmailSentPopup,
            enter = if (isPhone(screenWidthSize))
                slideInVertically(initialOffsetY = { it }).plus(fadeIn())
            else
                scaleIn()
        ) {
            // Arguments are positional: first the close callback, then the phone flag, with the
            // message as trailing content.
            CredentialChangePopup(
                {
                    setAction(ChangePasswordContract.ChangePasswordAction.CloseEmailPopup)
                },
                isPhone(screenWidthSize)
            ) {
                BuildChangePasswordMessage(state.responseMessage, isPhone(screenWidthSize))
            }
        }
    }
}

/**
 * On phones the message uses `bodyLarge` with only its colour changed. Otherwise size, weight and
 * line height are fixed at 16sp, normal and 22sp. An empty message shows an empty `Text`.
 */
@Composable
private fun BuildChangePasswordMessage(
    changePasswordStatusMessage: String,
    isPhone: Boolean
) {
    val spanStyle = if (isPhone) MaterialTheme.typography.bodyLarge.copy(color = accent5)
    else MaterialTheme.typography.bodyLarge.copy(
        color = accent5,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        lineHeight = 22.sp
    )
    Text(
        text = changePasswordStatusMessage,
        style = spanStyle
    )
}

@Preview
@Composable
private fun ChangePasswordScreenPreview() {
    EpixTheme {
        ChangePasswordScreenContent(
            state = ChangePasswordContract.ChangePasswordState(
                responseMessage = ""
            ),
            {}
        )
    }
}

@Preview
@Composable
private fun ChangePasswordScreenTabletLandscapePreview() {
    EpixTheme {
        ChangePasswordScreenContent(
            state = ChangePasswordContract.ChangePasswordState(
                responseMessage = ""
            ),
            {}
        )
    }
}

@Preview
@Composable
private fun ChangePasswordScreenTabletPortraitPreview() {
    EpixTheme {
        ChangePasswordScreenContent(
            state = ChangePasswordContract.ChangePasswordState(
                responseMessage = ""
            ),
            {}
        )
    }
}
