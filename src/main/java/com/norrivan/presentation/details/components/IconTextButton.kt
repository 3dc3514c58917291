/*
 * Draws an icon above a one-line label as a clickable action, plus a two-block skeleton
 * placeholder and a preview. In IconTextButton, an outer full-height Column centers the content, a
 * padded Row takes the click through throttledClickable, and a fixed-width inner Column stacks the
 * icon and label. IconTextButtonSkeleton shares no state with the button, so callers choose which
 * one to show. The preview wraps the button in EpixTheme and shows a toast on click.
 */
package com.norrivan.presentation.details.components

import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent5

/**
 * imageModifier reaches only the Icon, while modifier reaches the outer Column, so icon sizing
 * must go through imageModifier.
 */
@Composable
fun IconTextButton(
    @DrawableRes icon: Int,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    imageModifier: Modifier = Modifier,
    iconColor: Color = accent5,
) {
    Column(
        modifier = modifier.fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The click target is this Row, so it spans the full height and includes the 8dp side
        // padding, not only the icon and label.
        Row(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 8.dp)
                    .throttledClickable(onClick = onClick),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 112dp width bounds the label: a longer text is cut to one line with an
            // ellipsis instead of widening the button.
            Column(
                modifier = Modifier.width(112.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The label text doubles as contentDescription, so accessibility services announce
                // the same words shown on screen.
                Icon(
                    painter = painterResource(icon),
                    contentDescription = text,
                    modifier = imageModifier,
                    tint = iconColor,
                )
                VerticalSpacer8dp()
                // The label always uses accent5; iconColor tints only the icon.
                Text(
                    text = text,
                    color = accent5,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style =
                        MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.Light,
                        ),
                )
            }
        }
    }
}

@Composable
fun IconTextButtonSkeleton(modifier: Modifier = Modifier) {
    // Unlike the button, the skeleton does not fill the height; it adds 8dp of vertical padding
    // around its own content.
    Column(
        modifier =
            modifier.padding(
                vertical = 8.dp,
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This 20dp square sits where the icon would be, and the 56 by 22dp block below the spacer
        // sits where the label would be; each block is shifted 2dp down.
        EpixSkeleton(modifier = Modifier.padding(top = 2.dp).size(20.dp))
        VerticalSpacer8dp()
        EpixSkeleton(modifier = Modifier.padding(top = 2.dp).size(width = 56.dp, height = 22.dp))
    }
}

/**
 * PreviewLightDark renders this preview twice, once in light mode and once in dark mode.
 */
@PreviewLightDark
@Composable
private fun IconTextButtonPreview() {
    // The context is read here, during composition, because LocalContext cannot be read inside the
    // onClick lambda, which is not composable.
    val context = LocalContext.current
    EpixTheme {
        IconTextButton(
            icon = R.drawable.ic_download,
            text = "Text",
            onClick = {
                Toast.makeText(context, "Icon Text Button", Toast.LENGTH_LONG).show()
            },
        )
    }
}
