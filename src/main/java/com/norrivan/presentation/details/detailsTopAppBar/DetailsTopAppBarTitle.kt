/*
 * Shows a top app bar title slot that switches between the media title text and a logo row, driven
 * by isMediaTitleDisplayed. Two AnimatedVisibility blocks share one Box and use opposite
 * visibility conditions, so when the flag flips one animates out while the other animates in over
 * the same space. The title moves in from below and the logo row from above, each over 500 ms with
 * a fade. A divider and a clickable provider logo join the row only when showMsoLogo is set and
 * the main logo has loaded successfully.
 */
package com.norrivan.presentation.details.detailsTopAppBar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.norrivan.presentation.R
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
    Box(modifier = modifier) {
        // Stays true until the logo image has loaded successfully.
        var imageChanged by remember { mutableStateOf(true) }
        // This spec is used only by the title's enter slide. The title's exit builds its own tween
        // with the same 500 ms duration.
        val animationSpec = tween<IntOffset>(500)
        AnimatedVisibility(
            visible = isMediaTitleDisplayed,
            enter = slideInVertically(
                animationSpec = animationSpec,
                initialOffsetY = { height -> height * 2 },
            ) + fadeIn(),
            exit = slideOutVertically(
                animationSpec = tween(500),
                targetOffsetY = { height -> height * 2 },
            ) + fadeOut()
        ) {
            // Filling the bar height lets the vertical centering place the title text in the
            // middle of the bar.
            Row(
                modifier = Modifier.fillMaxHeight(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = mediaTitle,
                    color = accent2,
                    style = MaterialTheme
                        .typography
                        .headlineLarge
                        .copy(
                            fontSize = dimensionResource(
                                id = R.dimen.details_top_app_bar_title_text_size,
                            ).value.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = dimensionResource(
                                id = R.dimen.details_top_app_bar_title_line_height,
                            ).value.sp,
                        ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

            }
        }
        // A negative offset of one full height makes the logo row slide down from above on enter
        // and slide back up on exit, opposite to the title.
        AnimatedVisibility(
            visible = !isMediaTitleDisplayed,
            enter = slideInVertically(animationSpec = tween(500)) {
                -it
            } + fadeIn(),
            exit = slideOutVertically(animationSpec = tween(500)) { -it } + fadeOut()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(
                    model = logo,
                    contentDescription = stringResource(R.string.toolbar_logo_content_description),
                    modifier = Modifier.padding(vertical = 8.dp),
                    onSuccess = { imageChanged = false }
                )
                // Both conditions must hold, so the divider and provider logo never appear beside
                // a logo that has not loaded yet.
                if (showMsoLogo && !imageChanged) {
                    Spacer(modifier = Modifier.width(8.dp))
                    VerticalDivider(
                        modifier = Modifier.height(
                            dimensionResource(id = R.dimen.action_bar_provider_logo_height)
                        ),
                        color = accent3
                    )
                    // The clickable modifier comes before the padding, so the 8 dp padding around
                    // the provider logo is part of the tap target.
                    AsyncImage(
                        model = msoLogo,
                        contentDescription = stringResource(id = com.norrivan.presentationcommon.R.string.toolbar_provider_logo),
                        modifier = Modifier
                            .clickable(
                                onClick = onMsoLogoClicked
                            )
                            .padding(8.dp)
                    )
                }
            }
        }
    }
}
