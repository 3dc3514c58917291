/*
 * Renders the age-restriction notice for a play-flow action in two layouts: a stacked column for
 * phones and a side-by-side row for tablets. Both draw the action's notice inside a 10dp rounded
 * card with a 1dp outline. A transparent button is added only when the action type is LOGIN. Its
 * click goes through trackClick, so the tap is recorded as a Datadog action under the LOGIN target
 * name before loginActionTrigger runs. Neither composable holds state, so what it shows comes
 * entirely from the action passed in.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.datadog.android.compose.trackClick
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.core.datadogTracking.MovieDetailsTrackAction
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.skeletonLightBackground

@Composable
fun PhoneAgeRestrictionAction(
    action: MediaActionInterface.MediaPlayFlowAction,
    modifier: Modifier = Modifier,
    loginActionTrigger: () -> Unit,
) {
    // Only LOGIN actions get a button; for any other type only the notice is shown and
    // loginActionTrigger can never fire.
    val isLoginType = action.type == MediaPlayFlowActionType.LOGIN
    // Background and border share the same rounded shape, and padding comes after both so the text
    // sits inside the outline rather than over it.
    Column(
        modifier
            .background(background2, RoundedCornerShape(10.dp))
            .border(
                1.dp, skeletonLightBackground, RoundedCornerShape(10.dp)
            )
            .padding(horizontal = 16.dp, vertical = 24.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null notice becomes empty text, so the card still renders, and for LOGIN the button
        // still appears.
        Text(
            text = action.notice ?: "",
            color = accent5,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = clanOt,
            lineHeight = 22.sp,
        )
        if (isLoginType) {
            // Spacer keeps 24dp between the notice and the button in the stacked layout.
            VerticalSpacer24dp()
            // action.cta is passed as the button's first argument; the button is always enabled
            // here.
            EpixButton(
                action.cta,
                isEnabled = true,
                textStyle = TextStyle(
                    color = accent5,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 24.sp,
                ),
                enabledTextColor = accent5,
                backgroundColor = Color.Transparent,
                doOnClick = trackClick(
                    targetName = MovieDetailsTrackAction.LOGIN.value,
                    onClick = loginActionTrigger,
                ),
            )
        }
    }
}

@Composable
fun TabletAgeRestrictionAction(
    action: MediaActionInterface.MediaPlayFlowAction,
    modifier: Modifier = Modifier,
    loginActionTrigger: () -> Unit,
) {
    val isLoginType = action.type == MediaPlayFlowActionType.LOGIN
    // Unlike the phone card, fillMaxWidth comes before the uniform 24dp padding, and children are
    // laid out horizontally.
    Row(
        modifier
            .background(background2, RoundedCornerShape(10.dp))
            .border(
                1.dp, skeletonLightBackground, RoundedCornerShape(10.dp)
            )
            .fillMaxWidth()
            .padding(24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 0.8 against the button's 0.2 splits the free width 80/20. For example, with 600dp
        // of content width and a LOGIN action, 576dp remain after the spacer: the text gets about
        // 461dp and the button about 115dp. Without the button, the text is the only weighted
        // child and takes all of the width.
        Text(
            text = action.notice ?: "",
            color = accent5,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = clanOt,
            lineHeight = 24.sp,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .weight(0.8f)
        )
        if (isLoginType) {
            // Horizontal spacer separates the text from the button and is counted before the
            // weights are shared out.
            HorizontalSpacer24dp()
            EpixButton(
                action.cta,
                isEnabled = true,
                textStyle = TextStyle(
                    color = accent5,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 24.sp,
                ),
                enabledTextColor = accent5,
                backgroundColor = Color.Transparent,
                doOnClick = trackClick(
                    targetName = MovieDetailsTrackAction.LOGIN.value,
                    onClick = loginActionTrigger,
                ),
                modifier = Modifier
                    .weight(0.2f)
                    .align(Alignment.CenterVertically)
            )
        }
    }
}
