/*
 * Draws the Apple sign-in button: a fixed-height button whose width fills its parent but stops at
 * maxWidth, holding a centered row with the Apple logo, a 16dp gap and the sign-in label. The
 * caller's onClick is not passed straight to the button. It is first wrapped by Datadog's
 * trackClick, so each tap is recorded under the SIWA login action name before the caller's handler
 * runs.
 */
package com.norrivan.presentation.login.signInWithApple

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.components.theme.googleTextStyle
import com.norrivan.presentation.core.datadogTracking.LoginTrackAction
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2

/**
 * maxWidth defaults to the shared max button width dimension, and callers can pass their own. The
 * caller's modifier comes first in the chain, so the height and width rules below are added after
 * anything the caller sets.
 */
@Composable
fun SignInWithAppleButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    maxWidth: Dp = dimensionResource(id = R.dimen.max_button_width)
) {
    // widthIn comes before fillMaxWidth, so the button fills the parent only up to the cap: with a
    // 600dp parent and a 320dp maxWidth, the button is 320dp wide, while with a 280dp parent it is
    // 280dp.
    ThrottledClickButton(
        onClick = trackClick(LoginTrackAction.SIWA.value, onClick = onClick),
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(accent2),
        modifier = modifier
            .height(dimensionResource(id = R.dimen.default_google_button_height))
            .widthIn(0.dp, maxWidth)
            .fillMaxWidth(),
        contentPadding = PaddingValues(1.dp),
        content = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The logo is taken from the presentationcommon module's resources, while its
                // description for screen readers comes from this module's strings.
                Image(
                    painterResource(id = com.norrivan.presentationcommon.R.drawable.ic_apple_logo),
                    contentDescription = stringResource(R.string.apple_sign_in_button_content_description)
                )
                HorizontalSpacer16dp()
                // The label is drawn in background2 on the accent2 container set above.
                Text(
                    text = stringResource(id = R.string.apple_sign_in_button_text),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = background2,
                    textAlign = TextAlign.Center,
                    style = googleTextStyle
                )
            }
        }
    )
}
