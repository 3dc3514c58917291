/*
 * Renders a 56dp-tall top bar title that switches between the media title text and a logo row,
 * driven by isMediaTitleDisplayed. Two AnimatedVisibility blocks with opposite visibility
 * conditions sit in the same Box, so one slides and fades out while the other slides and fades in
 * over 500 ms. The logo row loads the main logo asynchronously, and only after that load succeeds
 * can a divider and a clickable provider logo appear beside it. The only local state is the
 * remembered showLogo flag, which only the main logo's success callback changes.
 */
package com.norrivan.presentation.details.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.R as CommonR
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3

@Composable
fun DetailsTopAppBarTitle(
    isMediaTitleDisplayed: Boolean,
    mediaTitle: String,
    logo: String,
    msoLogo: String,
    showMsoLogo: Boolean,
    onMsoLogoClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.height(56.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Stays true until the logo has loaded successfully
        var showLogo by remember { mutableStateOf(true) }

        // The title enters from below and leaves downward: an offset of it * 2 starts the row two
        // of its own heights below its resting place, so a 56dp-tall row begins 112dp down.
        AnimatedVisibility(
            visible = isMediaTitleDisplayed,
            enter = slideInVertically(
                animationSpec = tween(500),
                initialOffsetY = { it * 2 },
            ) + fadeIn(),
            exit = slideOutVertically(
                animationSpec = tween(500),
                targetOffsetY = { it * 2 },
            ) + fadeOut(),
        ) {
            // fillMaxHeight lets CenterVertically center the text within the 56dp box.
            Row(
                modifier = Modifier.fillMaxHeight(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Long titles stay on one line and end in an ellipsis instead of wrapping.
                Text(
                    text = mediaTitle,
                    color = accent2,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = EpixTheme.textStyles.header3Medium,
                )
            }
        }

        // This block is visible exactly when the title block is not. The logo row enters from one
        // of its own heights above and leaves upward, so it moves in the same direction as the
        // title during each switch.
        AnimatedVisibility(
            visible = !isMediaTitleDisplayed,
            enter = slideInVertically(
                animationSpec = tween(500),
                initialOffsetY = { -it },
            ) + fadeIn(),
            exit = slideOutVertically(
                animationSpec = tween(500),
                targetOffsetY = { -it },
            ) + fadeOut(),
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reporting success through showLogo is what allows the provider section below to
                // render. While the image is loading, or if it fails, that section stays hidden.
                AsyncImage(
                    model = logo,
                    contentDescription = stringResource(R.string.toolbar_logo_content_description),
                    modifier = Modifier.padding(vertical = 8.dp),
                    onSuccess = {
                        showLogo = false
                    },
                )
                // Both conditions must hold: the caller must enable the provider logo, and the
                // main logo must have loaded.
                if (showMsoLogo && !showLogo) {
                    Spacer(modifier = Modifier.width(8.dp))
                    VerticalDivider(
                        modifier = Modifier
                            .height(dimensionResource(R.dimen.action_bar_provider_logo_height)),
                        color = accent3,
                    )
                    // Because clickable comes before padding, the 8dp padding is part of the touch
                    // target.
                    AsyncImage(
                        model = msoLogo,
                        modifier = Modifier
                            .clickable(onClick = onMsoLogoClicked)
                            .padding(8.dp),
                        contentDescription = stringResource(CommonR.string.toolbar_provider_logo),
                    )
                }
            }
        }
    }
}
