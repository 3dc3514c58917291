/*
 * Draws the Apple sign-in button. It is a throttled-click Material button, and its click first
 * goes through the trackClick helper under the SIWA login action name, then to the caller's
 * onClick. The height comes from a dimension resource, and the width fills the parent up to
 * maxWidth. The content is a centered row holding the Apple icon and a white label on the accent2
 * background.
 */
package com.norrivan.presentation.login.signInWithApple

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.LoginTrackAction
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.theme.accent2

/**
 * maxWidth defaults to the max_button_width dimension, which is resolved during composition. A
 * caller may pass any Dp, and the modifier chain uses whichever value it gets as the upper width
 * bound.
 */
@Composable
fun AppleSignInButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    maxWidth: Dp = dimensionResource(R.dimen.max_button_width),
) {

    // Clicks are reported under the string value of the SIWA action, so that string is the name
    // seen in tracking.
    val dataDogAction: String = LoginTrackAction.SIWA.value
    // widthIn is placed before fillMaxWidth, so the cap wins: with a 400dp maxWidth, a 600dp-wide
    // parent gives a 400dp button and a 300dp parent gives a 300dp one.
    ThrottledClickButton(
        onClick = trackClick(targetName = dataDogAction, onClick = { onClick() }),
        modifier = modifier
            .height(dimensionResource(R.dimen.default_google_button_height))
            .widthIn(0.dp, maxWidth)
            .fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = accent2,
        ),
        contentPadding = PaddingValues(1.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The null contentDescription leaves accessibility to the text label beside the icon;
            // the end padding keeps the icon apart from that text.
            Icon(
                painter = painterResource(R.drawable.ic_apple),
                contentDescription = null,
                modifier = Modifier.padding(
                    end = dimensionResource(R.dimen.fab_margin),
                ),
            )
            Text(
                text = stringResource(R.string.sign_in_with_apple),
                modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.button,
            )
        }
    }
}
