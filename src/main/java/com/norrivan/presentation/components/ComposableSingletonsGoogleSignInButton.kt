/*
 * Supplies two composable lambdas for the Google sign-in button. One renders GoogleSignInButton
 * with fixed arguments as a preview. The other lays out an inner row of logo, gap and label.
 * Neither lambda calls the other in this code, and each is created once, when the object is
 * initialised.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.material3.Text

import com.norrivan.presentation.components.theme.googleTextStyle
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.theme.background2

internal object ComposableSingletonsGoogleSignInButton {
    /**
     * All arguments are positional: the flag true, an empty string, and a lambda that does nothing
     * when called.
     */
    val lambda: @Composable () -> Unit =
        {
            GoogleSignInButton(
                true,
                "",
                {
                    // no action
                },
            )
        }

    /**
     * Takes RowScope as its receiver but places a second full-width Row inside it, which centres
     * its children on both axes, so the centring is set by this inner row rather than by the
     * caller's row.
     */
    val buttonContent: @Composable (RowScope.() -> Unit) =
        {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The logo drawable comes from the presentationcommon R class, while both strings
                // below come from com.norrivan.presentation.R. Each must be looked up in its own
                // module.
                Image(
                    painter = painterResource(R.drawable.ic_google_logo),
                    contentDescription = stringResource(com.norrivan.presentation.R.string.google_sign_in_button_content_description),
                )
                // Children run left to right as logo, a fixed 16 dp gap, then the label.
                HorizontalSpacer16dp()
                // The align modifier comes from the inner Row's scope, while colour and style come
                // from the shared theme values background2 and googleTextStyle.
                Text(
                    text = stringResource(com.norrivan.presentation.R.string.google_sign_in_button_text),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = background2,
                    textAlign = TextAlign.Center,
                    style = googleTextStyle,
                )
            }
        }
}
