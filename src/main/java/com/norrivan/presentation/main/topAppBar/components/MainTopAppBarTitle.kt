/*
 * Renders the main top bar's title row: a logo, then optionally a divider and a tappable provider
 * logo. A blank logo string selects a bundled drawable; otherwise Coil loads the string, and its
 * success callback clears the remembered flag that gates the provider logo. Taps on the provider
 * logo go to onMsoLogoClicked, and the caller supplies both image models and the showMsoLogo
 * switch.
 */
package com.norrivan.presentation.main.topAppBar.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent3

/**
 * modifier is applied only to the outer Box, so any size or padding set by the caller wraps the
 * whole row.
 */
@Composable
fun MainTopAppBarTitle(
    logo: String,
    msoLogo: String,
    showMsoLogo: Boolean,
    onMsoLogoClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Cleared once the remote logo has loaded; the provider logo is shown only after that.
    val logoLoadingState = remember { mutableStateOf(true) }

    Box(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // isBlank treats empty and whitespace-only strings alike; for example, "  " shows the
            // bundled drawable and no load is attempted.
            if (logo.isBlank()) {
                Image(
                    painter = painterResource(id = R.drawable.top_bar_mgm_logo),
                    contentDescription = stringResource(id = R.string.toolbar_logo_content_description),
                    modifier = Modifier.padding(vertical = 8.dp, horizontal = 0.dp)
                )
            } else {
                // The padding is the same as in the drawable branch, so both logos get the same
                // spacing around them.
                AsyncImage(
                    model = logo,
                    contentDescription = stringResource(id = R.string.toolbar_logo_content_description),
                    modifier = Modifier.padding(vertical = 8.dp, horizontal = 0.dp),
                    onSuccess = { logoLoadingState.value = false }
                )
            }

            // With a blank logo the bundled drawable is already shown, so the flag is not awaited; a
            // failed remote load hides the provider logo. The flag isn't keyed to logo, so once cleared it
            // stays cleared if the URL later changes.
            if (showMsoLogo && (logo.isBlank() || !logoLoadingState.value)) {
                // The 8dp spacer and the divider separate the two logos; the divider's height
                // comes from a dimension resource, not from the logo's size.
                Spacer(modifier = Modifier.width(8.dp))
                VerticalDivider(
                    modifier = Modifier.height(dimensionResource(id = R.dimen.action_bar_provider_logo_height)),
                    color = accent3
                )
                // msoLogo is passed as given, with no blank check like the one for logo. Because
                // clickable comes before padding, the 8dp padding is part of the tap area.
                AsyncImage(
                    model = msoLogo,
                    contentDescription = stringResource(id = com.norrivan.presentationcommon.R.string.toolbar_provider_logo),
                    modifier = Modifier
                        .clickable(
                            onClick = { onMsoLogoClicked.invoke() }
                        )
                        .padding(all = 8.dp)
                )
            }
        }
    }
}
