/*
 * Draws the change-email screen entirely from the given state and reports each user intent back
 * through setAction, keeping only scroll and animation state locally. A full-screen gradient Box
 * holds a scrollable column with the title, a description that shows the current email in bold,
 * and two buttons. Above that column sits an animated popup, shown while state.showEmailSentPopup
 * is true, whose body comes from ChangeEmailResponseMessage. While the popup is up, the column
 * fades to half opacity. Whether the device counts as a phone decides the column width, where the
 * popup sits, how it enters and how its text is styled.
 */
package com.norrivan.presentation.settings.profile.credentialChange.changeEmail.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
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
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract.ChangeEmailAction
import com.norrivan.presentation.settings.profile.credentialChange.changeEmail.ChangeEmailContract.ChangeEmailState
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3

@Composable
fun ChangeEmailScreenContent(
    state: ChangeEmailContract.ChangeEmailState,
    setAction: (ChangeEmailContract.ChangeEmailAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Captured here so the tap handler below can clear focus without reading the composition local
    // inside the pointer coroutine.
    val focusManager: FocusManager = LocalFocusManager.current
    // This single flag drives every phone-versus-larger-screen branch in this file and in the
    // popup.
    val deviceIsPhone = isPhone(getDeviceType(LocalConfiguration.current))
    // Moves between 1 and 0.5 with a default tween whenever the popup flag flips, so the content
    // dims behind the popup and returns to full opacity after it closes.
    val alphaValue by animateFloatAsState(
        targetValue = if (state.showEmailSentPopup) 0.5f else 1f,
        animationSpec = tween(),
    )
    // Only the Column receives the caller's modifier, so the gradient always fills the whole
    // screen whatever the caller passes.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        background2,
                        background3,
                    ),
                ),
            ),
    ) {
        // Modifier order matters: width and align come before verticalScroll, so the scrollable
        // area is limited to 344dp on larger screens. Padding comes after scroll and
        // graphicsLayer, so it scrolls with the content and fades with it.
        Column(
            modifier = modifier
                .then(if (deviceIsPhone) {
                    // Phones add no constraint, so the width comes from the caller's modifier and
                    // the content.
                    Modifier
                } else {
                    // align is a BoxScope function and works only because this Column is a direct
                    // child of the Box.
                    Modifier
                        .width(344.dp)
                        .align(Alignment.TopCenter)
                })
                .verticalScroll(
                    rememberScrollState())
                .pointerInput(Unit) {
                    // With the Unit key the gesture detector is never restarted. A tap on empty
                    // column space forces focus to clear, which dismisses any open keyboard.
                    detectTapGestures(
                        onTap = {
                            focusManager.clearFocus(true)
                        },
                    )
                }
                .graphicsLayer {
                    // Reading the animated value inside the layer block means each animation frame
                    // updates only the draw layer and does not recompose the column.
                    alpha = alphaValue
                }
                .padding(
                    start = dimensionResource(R.dimen.change_credential_screen_horizontal_padding),
                    end = dimensionResource(R.dimen.change_credential_screen_horizontal_padding),
                    top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar) + dimensionResource(R.dimen.change_credential_screen_top_padding),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The top padding above stacks the top-bar offset and the screen's own top inset, so
            // the title starts below the bar.
            Text(
                text = stringResource(R.string.change_email_screen_title),
                color = accent5,
                style = MaterialTheme.typography.displayLarge,
            )

            // The trailing newline on the next text adds an empty line, separating it from the
            // paragraph that holds the email.
            VerticalSpacer16dp()

            //  Description
            Text(
                text = stringResource(R.string.current_email_screen_description_part_one) + "\n",
                color = accent5,
                style = MaterialTheme.typography.bodyMedium,
            )
            BasicText(
                text = buildAnnotatedString {
                    append("If")
                    // The style covers only what is appended inside this block, so the surrounding
                    // text stays at regular weight.
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(" " + state.email + " ")
                    }
                    append(stringResource(R.string.current_email_screen_description_part_two))
                },
                style = MaterialTheme.typography.bodyMedium.copy(color = accent5),
            )

            // The send button below passes its click through trackClick, which records the action
            // and then runs onClick. Any change in visible state comes back only through a new
            // state.
            VerticalSpacer32dp()

            //  Send Email Button
            EpixButton(
                text = stringResource(R.string.change_credential_screen_button_text),
                modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = background2,
                    fontWeight = FontWeight.Medium,
                ),
                enabledTextColor = background2,
                doOnClick = trackClick(
                    ProfileTrackAction.CHANGE_PASSWORD.value,
                    onClick = {
                        setAction(ChangeEmailAction.SendEmailButtonClicked)
                    },
                ),
            )
            // The second button has a border, a transparent background and accent text, so it
            // reads as the secondary choice. Its click is not wrapped in tracking.
            VerticalSpacer8dp()

            //  Contact Support Button
            EpixButton(
                text = "Contact Support",
                modifier = Modifier.fillMaxWidth(),
                hasBorder = true,
                textStyle = MaterialTheme.typography.bodyLarge.copy(
                    color = accent5,
                    fontWeight = FontWeight.Medium,
                ),
                enabledTextColor = accent5,
                backgroundColor = Color.Transparent,
                doOnClick = {
                    setAction(ChangeEmailAction.ContactSupportClicked)
                },
            )
        }

        // Declared after the Column inside the Box, so it draws on top of the content. Only the
        // enter transition is chosen, so exit uses the default.
        AnimatedVisibility(
            visible = state.showEmailSentPopup,
            modifier = Modifier.then(if (deviceIsPhone) {
                // On phones the popup is pinned to the bottom edge.
                Modifier.align(Alignment.BottomCenter)
            } else {
                // On larger screens the popup is centred, with 40dp kept clear on each side.
                Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 40.dp)
            }),
            enter = if (deviceIsPhone) {
                // The initial offset equals the popup's own height, so it starts just below its
                // final spot, slides up and fades in.
                slideInVertically { fullHeight -> fullHeight } + fadeIn()
            } else {
                scaleIn()
            },
        ) {
            // Closing only sends CloseEmailPopup. The popup hides and the content returns to full
            // opacity only once the incoming state clears showEmailSentPopup.
            CredentialChangePopup(
                closeDialog = {
                    setAction(ChangeEmailAction.CloseEmailPopup)
                },
                isPhone = deviceIsPhone,
                responseMessage = {
                    ChangeEmailResponseMessage(
                        isPhone = deviceIsPhone,
                        userEmail = state.email,
                    )
                },
            )
        }
    }
}

/**
 * Body of the sent-email popup: the sent text, the bold email followed by two newlines that open a
 * blank line, then the second part.
 */
@Composable
private fun ChangeEmailResponseMessage(isPhone: Boolean, userEmail: String) {
    BasicText(
        text = buildAnnotatedString {
            append(stringResource(R.string.change_email_email_sent_description))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                append(" " + userEmail + "\n\n")
            }
            append(stringResource(R.string.change_password_email_sent_description_second_part))
        },
        style = if (isPhone) {
            MaterialTheme.typography.bodyLarge.copy(color = accent5)
        } else {
            MaterialTheme.typography.bodyLarge.copy(
                color = accent5,
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 22.sp,
            )
        },
    )
}

/**
 * Both previews set only the email, so the popup flag keeps its default, and they pass a no-op
 * setAction, so clicks do nothing.
 */
@Preview(name = "Tablet Landscape", device = "spec:width=1280dp,height=800dp,dpi=240")
@Composable
private fun ChangePasswordScreenTabletLandscapePreview() {
    EpixTheme {
        ChangeEmailScreenContent(
            state = ChangeEmailState(
                email = "sample.user@mail.example",
            ),
            setAction = { },
        )
    }
}

/**
 * The same state in a portrait tablet frame, so the 344dp centred column can be checked in both
 * orientations.
 */
@Preview(name = "Tablet Portrait", device = "spec:width=800dp,height=1280dp,dpi=240")
@Composable
private fun ChangePasswordScreenTabletPortraitPreview() {
    EpixTheme {
        ChangeEmailScreenContent(
            state = ChangeEmailState(
                email = "sample.user@mail.example",
            ),
            setAction = { },
        )
    }
}
