/*
 * Renders the login screen's third-party sign-in choices, then text links for users without a
 * subscription and for help. ExternalLogInOptions stacks the Google, Amazon and Apple buttons and
 * an "or" divider, then calls AdditionalLoginOptions, which draws its links through LoginOption.
 * No state is held here: every button result or link click becomes a LoginContract.LoginAction
 * passed up through setAction. The ageRestricted flag removes the offers prompt and its spacing,
 * leaving only the help link below the divider.
 */
package com.norrivan.presentation.login.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.GoogleSignInButton
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.LoginTrackAction
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.login.LoginContract
import com.norrivan.presentation.login.loginWithAmazon.LWAButton
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleButton
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.loginDividerColor

@Composable
fun ExternalLogInOptions(
    faqsUrl: String,
    ageRestricted: Boolean,
    setAction: (LoginContract.LoginAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The outer column is fixed at input_max_width, and each child caps itself at the same
    // dimension, so the buttons, divider and links share one width.
    Column(
        modifier = modifier
            .width(width = dimensionResource(id = R.dimen.input_max_width)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        VerticalSpacer16dp()
        // Google sign-in hands back an ID token, which is wrapped in GoogleIdTokenReceived. The
        // login view's tracking value is passed as callingScreen.
        GoogleSignInButton(
            filterByAuthorizedAccounts = true,
            callingScreen = TrackView.LOGIN.value,
            maxWidth = dimensionResource(R.dimen.input_max_width),
            onIdTokenReceived = {
                setAction(LoginContract.LoginAction.GoogleIdTokenReceived(it))
            },
        )
        VerticalSpacer16dp()
        // The Amazon button hands back an access token rather than an ID token, so it maps to its
        // own action.
        LWAButton(
            maxWidth = dimensionResource(R.dimen.input_max_width),
            onAccessTokenReceived = {
                setAction(LoginContract.LoginAction.AmazonAccessTokenReceived(it))
            },
        )
        VerticalSpacer16dp()
        // Unlike the other two providers, no token is received here; only the click is forwarded,
        // as an action with no payload.
        SignInWithAppleButton(
            maxWidth = dimensionResource(R.dimen.input_max_width),
            onClick = {
                setAction(LoginContract.LoginAction.SignInWithAppleButtonClicked)
            },
        )
        VerticalSpacer16dp()
        // fillMaxWidth with Start alignment left-aligns the divider row and the links inside the
        // fixed-width outer column, instead of centring them like the buttons.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.widthIn(min = 0.dp, max = dimensionResource(R.dimen.input_max_width)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                HorizontalDivider(
                    color = loginDividerColor,
                    modifier = Modifier.weight(1f),
                )

                Text(
                    text = "or",
                    modifier = Modifier
                        .padding(
                            horizontal = dimensionResource(R.dimen.login_provider_divider_padding_horizontal),
                            vertical = dimensionResource(R.dimen.login_provider_divider_padding_vertical)
                        ),
                    color = accent3,
                    style = MaterialTheme.typography.labelLarge,
                )

                HorizontalDivider(
                    color = loginDividerColor,
                    modifier = Modifier.weight(1f),
                )
            }
            // This gap belongs to the offers block. When ageRestricted is true that block is
            // skipped, and the help link sits directly under the divider with no spacer.
            if (!ageRestricted) {
                VerticalSpacer16dp()
            }
            AdditionalLoginOptions(
                faqsUrl = faqsUrl,
                ageRestricted = ageRestricted,
                setAction = setAction,
            )
        }
    }
}

/**
 * The no-subscription text, the offers link and the spacer after them appear only when
 * ageRestricted is false. The help link is always shown.
 */
@Composable
private fun AdditionalLoginOptions(
    faqsUrl: String,
    ageRestricted: Boolean,
    modifier: Modifier = Modifier,
    setAction: (LoginContract.LoginAction) -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (!ageRestricted) {
            Text(
                text = stringResource(id = R.string.login_no_subscription),
                color = accent5,
                fontSize = 16.sp,
                fontWeight = FontWeight.Light,
                fontFamily = clanOt,
                lineHeight = 22.sp,
            )
            LoginOption(
                text = stringResource(id = R.string.login_see_available_offers),
                fontSize = 16.sp,
                lineHeight = 22.sp,
                onClick = trackClick(LoginTrackAction.CHOOSE_PLAN.value) {
                    setAction(LoginContract.LoginAction.SeeAvailableOffersClicked)
                },
            )
            VerticalSpacer16dp()
        }
        // The help link uses smaller text than the offers link: 14sp on a 20sp line height,
        // against 16sp on 22sp. It carries faqsUrl inside FaqsClicked, so the caller supplies the
        // page.
        LoginOption(
            text = stringResource(id = R.string.login_need_help_logging_in),
            fontSize = 14.sp,
            lineHeight = 20.sp,
            onClick = trackClick(LoginTrackAction.HELP.value) {
                setAction(LoginContract.LoginAction.FaqsClicked(faqsUrl))
            },
        )
    }
}

/**
 * A transparent container, no elevation and 1dp content padding leave only the text of the
 * ThrottledClickButton visible, and the button is capped at input_max_width. Size and line height
 * default to 14sp and 20sp, and the weight is forced to Medium over labelMedium.
 */
@Composable
private fun LoginOption(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 14.sp,
    lineHeight: TextUnit = 20.sp,
    onClick: () -> Unit,
) {
    ThrottledClickButton(
        onClick,
        modifier = modifier
            .widthIn(min = 0.dp, max = dimensionResource(R.dimen.input_max_width))
            .wrapContentHeight(),
        elevation = null,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
        ),
        contentPadding = PaddingValues(1.dp),
    ) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontSize = fontSize,
                fontWeight = FontWeight.Medium,
                lineHeight = lineHeight,
            ),
        )
    }
}

/**
 * ageRestricted is false, so every option renders. The empty URL and no-op setAction make clicks
 * do nothing.
 */
@Preview
@Composable
private fun ExternalLogInOptionsPreview() {
    EpixTheme {
        ExternalLogInOptions(
            faqsUrl = "",
            ageRestricted = false,
            setAction = {}
        )
    }
}
