/*
 * Renders a full-width, secondary-coloured details-screen button whose icon and label come from
 * the given play-flow action. Each click is first wrapped by Datadog's trackClick under
 * datadogActionName, then handed to ThrottledClickButton, which sits between the user and onClick.
 * A null action, or an action type with no mapped icon, shows text only, and a null action also
 * leaves the label empty.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.datadog.android.compose.trackClick
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp

@Composable
fun PrimaryDetailsButton(
    action: MediaActionInterface.MediaPlayFlowAction?,
    datadogActionName: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // PLAY and RESUME share the play icon. Any other type, including a null action, maps to null,
    // so neither the icon nor its spacer is drawn.
    val iconId = when (action?.type) {
        MediaPlayFlowActionType.PLAY, MediaPlayFlowActionType.RESUME -> R.drawable.ic_play_details
        MediaPlayFlowActionType.START_OVER -> R.drawable.ic_start_over_details
        MediaPlayFlowActionType.WATCH_TRAILER -> R.drawable.ic_trailer_details
        MediaPlayFlowActionType.DOWNLOAD -> R.drawable.ic_download
        else -> null
    }
    // The height comes from the default_button_height dimension resource, so every details button
    // of this kind shares one height while fillMaxWidth stretches it across its parent.
    ThrottledClickButton(
        onClick = trackClick(datadogActionName, onClick = onClick),
        shape = ShapeDefaults.ExtraSmall,
        modifier = modifier
            .height(dimensionResource(id = R.dimen.default_button_height))
            .fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.secondary
        )
    ) {
        // The icon and the 8dp spacer are emitted together, so a text-only button has no leading
        // gap before the label.
        iconId?.let {
            Image(
                painter = painterResource(id = it),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(color = MaterialTheme.colorScheme.onSecondary)
            )
            HorizontalSpacer8dp()
        }
        // The label is limited to one line with an ellipsis, so a long call-to-action cannot grow
        // the button past its fixed height.
        Text(
            text = action?.cta ?: "",
            color = MaterialTheme.colorScheme.onSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
