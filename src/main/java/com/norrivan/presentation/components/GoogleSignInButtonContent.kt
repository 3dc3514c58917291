/*
 * Lays out the Google logo and the label that fill a sign-in button, as one row centred on both
 * axes.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.googleTextStyle
import com.norrivan.presentationcommon.R as CommonR
import com.norrivan.presentationcommon.components.HorizontalSpacer12dp
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.theme.background2

/**
 * The inside of the Google sign-in button: 12dp of space, the 36dp Google logo, 16dp of space,
 * then the label, centred in the button.
 */
@Composable
internal fun GoogleSignInButtonContent(modifier: Modifier = Modifier) {
    // fillMaxWidth with Arrangement.Center centres the whole group, and the 12dp leading spacer is
    // part of that group. As a result, the logo and label together sit 6dp right of true centre
    // instead of the logo being pinned to the edge.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        HorizontalSpacer12dp()
        Image(
            painter = painterResource(id = CommonR.drawable.ic_google_logo),
            contentDescription = stringResource(R.string.google_sign_in_button_content_description),
            modifier = Modifier.size(36.dp)
        )
        HorizontalSpacer16dp()
        Text(
            text = stringResource(id = R.string.google_sign_in_button_text),
            color = background2,
            textAlign = TextAlign.Center,
            style = googleTextStyle
        )
    }
}
