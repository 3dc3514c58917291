/*
 * Draws a tappable button made of a small two-layer circular progress ring above a one-line label.
 * The caller's percentage becomes a 0 to 1 fraction held in remembered state, and both ring layers
 * ease toward their targets over two seconds through animateFloatAsState, so a change in progress
 * animates instead of jumping. The preview shows it at zero progress inside the app theme.
 */
package com.norrivan.presentation.details.movie

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable

@Composable
fun ProgressIconTextButton(
    text: String,
    onClick: () -> Unit,
    progress: Int,
    modifier: Modifier = Modifier,
) {
    // Target for the backing ring. It starts full when progress is already above zero; otherwise
    // it starts at 0, so the effect below sweeps it to 1 over two seconds on first display.
    val backgroundCircleProgress = remember { mutableStateOf(if (progress > 0) 1F else 0F) }
    // Converts a percentage to a fraction, e.g. 45 becomes 0.45. This is read only on first
    // composition, and later values arrive through the effect keyed on progress.
    val circleProgress = remember { mutableStateOf(if (progress > 0) progress/100F else 0F) }
    val animationDuration = 2000
    val backgroundProgress by animateFloatAsState(targetValue = backgroundCircleProgress.value, animationSpec = tween(animationDuration))
    val circleProgressAnimated by animateFloatAsState(targetValue = circleProgress.value, animationSpec = tween(animationDuration))
    // Runs once each time the button enters composition. Setting the target after the first frame
    // is what makes the 0 to 1 sweep visible.
    LaunchedEffect(key1 = Unit) {
        backgroundCircleProgress.value = 1f
    }
    // Restarts whenever progress changes and retargets the foreground animation from wherever it
    // currently is.
    LaunchedEffect(key1 = progress) {
        circleProgress.value = progress/100F
    }
    Column(
        modifier = modifier
            .fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed 104dp width keeps the button the same size whatever the label, and taps go
        // through throttledClickable.
        Row(
            modifier = Modifier.fillMaxHeight().width(104.dp).padding(horizontal = 8.dp)
                .throttledClickable(onClick = onClick),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally){
                // Both indicators are 18dp, so they overlap exactly. The second is drawn later and
                // paints the progress colour over the backing ring.
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    CircularProgressIndicator(
                        progress = backgroundProgress,
                        modifier = Modifier.size(18.dp),
                        color = com.norrivan.presentationcommon.theme.background1,
                        strokeWidth = 2.dp)
                    CircularProgressIndicator(progress = circleProgressAnimated,
                        modifier = Modifier.size(18.dp),
                        color = com.norrivan.presentationcommon.theme.downloadCompleted,
                        strokeWidth = 2.dp)
                }
                VerticalSpacer8dp()
                // The label stays on one line with no wrapping, and long text is ellipsised to fit
                // the 104dp width minus padding.
                Text(
                    text = text,
                    color = com.norrivan.presentationcommon.theme.accent5,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle2.copy(fontWeight = FontWeight.Light, fontSize = 12.sp,lineHeight = 16.sp)
                )
            }
        }
    }
}

@FormFactorsPreviews
@Composable
fun ProgressIconTextButtonPreview() {
    EpixTheme {
        // With progress 0 the backing ring sweeps in and the foreground ring stays empty.
        ProgressIconTextButton(
            text = "Download",
            onClick = {},
            progress = 0
        )
    }

}
