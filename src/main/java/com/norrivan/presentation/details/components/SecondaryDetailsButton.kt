/*
 * Draws a tappable, centred column for a secondary action on the details screen, with an optional
 * icon above a one-line label. The label comes from the action's cta, and the icon is chosen from
 * the action's type for both the play-flow and basic action variants. A tap runs through Datadog's
 * trackClick, under the given target name, and then through throttledClickable before it reaches
 * onClick.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaBasicActionType
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer4dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun SecondaryDetailsButton(
    action: MediaActionInterface,
    datadogActionName: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Both variants expose cta, and this when is an expression with no else branch, so a new
    // MediaActionInterface subtype would have to be handled here before the code compiles.
    val titleText: String = when (action) {
        is MediaActionInterface.MediaPlayFlowAction -> action.cta
        is MediaActionInterface.MediaBasicAction -> action.cta
    }
    // A type with no mapped drawable gives null, which drops both the icon and its spacer so only
    // the label shows. For example, PLAY and RESUME share one play icon.
    val iconRes: Int? = when (action) {
        is MediaActionInterface.MediaPlayFlowAction -> when (action.type) {
            MediaPlayFlowActionType.PLAY, MediaPlayFlowActionType.RESUME -> R.drawable.ic_play_details
            MediaPlayFlowActionType.WATCH_TRAILER -> R.drawable.ic_trailer_details
            MediaPlayFlowActionType.DOWNLOAD -> R.drawable.ic_download
            MediaPlayFlowActionType.START_OVER -> R.drawable.ic_start_over_details
            else -> null
        }

        is MediaActionInterface.MediaBasicAction -> when (action.type) {
            MediaBasicActionType.ADD_MY_LIST -> R.drawable.ic_add_my_list_details
            MediaBasicActionType.REMOVE_MY_LIST -> R.drawable.ic_remove_my_list_details
            else -> null
        }
    }

    // trackClick wraps onClick so the tap is reported under datadogActionName, and that wrapped
    // handler is what throttledClickable receives.
    Column(
        modifier = modifier
            .throttledClickable(
                onClick = trackClick(
                    targetName = datadogActionName,
                    onClick = onClick
                )
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (iconRes != null) {
            // The label doubles as the content description. The 48dp box is clipped to a circle
            // and then padded by 10dp on each side, which leaves 28dp for the glyph.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = titleText,
                modifier = Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .padding(10.dp),
                tint = accent2
            )
            VerticalSpacer4dp()
        }

        Text(
            text = titleText,
            color = accent2,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = clanOt,
            lineHeight = 20.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
