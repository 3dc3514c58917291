/*
 * Draws a 56dp circular tap target with a 24dp progress ring and an icon centred over it,
 * reflecting a download's state. The incoming progress is a percentage kept as a fraction in
 * remembered state. A LaunchedEffect rewrites that fraction whenever progress changes, and
 * animateFloatAsState eases the ring toward it over two seconds. PAUSED selects the pause icon and
 * the alert colour. Every other status selects the stop icon and downloadCompleted, and the ring
 * and icon share that colour.
 */
package com.norrivan.presentation.details.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.theme.alert
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.downloadCompleted

@Composable
fun ProgressIconButton(
    downloadState: DownloadStatus,
    onClick: () -> Unit,
    progress: Int,
    modifier: Modifier = Modifier
) {
    val buttonIcon = if (downloadState == DownloadStatus.PAUSED) {
        R.drawable.ic_download_pause
    } else {
        R.drawable.ic_download_stop
    }
    val buttonIconColor = if (downloadState == DownloadStatus.PAUSED) {
        alert
    } else {
        downloadCompleted
    }

    // progress is a percentage; the indicator expects a 0..1 fraction
    val internalProgress = remember {
        mutableFloatStateOf(
            if (progress > 0) {
                progress / 100f
            } else {
                0f
            }
        )
    }

    val animatedProgress = animateFloatAsState(
        targetValue = internalProgress.floatValue,
        animationSpec = tween(durationMillis = 2000),
        label = ""
    )

    // This effect is keyed on progress, so it runs on first composition and on every new value.
    // Going from 40 to 70 sets the target to 0.7, and the ring then animates from 0.4 across 2000
    // ms.
    LaunchedEffect(progress) {
        internalProgress.floatValue = progress / 100f
    }

    Box(
        modifier = modifier
            .size(56.dp)
            .clip(CircleShape)
            .noRippleEffectClickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // The progress lambda reads animatedProgress.value inside the indicator rather than in
        // this function's body. The gap size of 0dp makes the coloured arc run straight into the
        // background1 track.
        CircularProgressIndicator(
            progress = {
                animatedProgress.value
            },
            modifier = Modifier
                .size(24.dp)
                .align(Alignment.Center),
            strokeWidth = 2.dp,
            trackColor = background1,
            color = buttonIconColor,
            gapSize = 0.dp
        )
        // The icon is declared after the indicator, so it is drawn on top of the ring at the same
        // centre.
        Icon(
            painter = painterResource(id = buttonIcon),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center),
            tint = buttonIconColor
        )
    }
}
