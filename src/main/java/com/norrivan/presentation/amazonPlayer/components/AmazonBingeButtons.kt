/*
 * Draws a row of binge buttons in the bottom-right corner of a box that fills the space it is
 * given. There is one button per BingeAction, in list order. The action whose id equals
 * defaultActionId gets an accent-colored button with the countdown timer in its label. Every other
 * action gets a plain button. Each button sends a Datadog click action built from the action's id,
 * text and continuation context, then passes that continuation context to onBingeButtonPressed.
 */
package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.domain.playFlowActions.BingeAction
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.core.datadogTracking.AmazonPlayerTrackAction
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.bingeButtonBackgroundColor

import kotlinx.collections.immutable.ImmutableList

@Composable
fun AmazonBingeButtons(
    bingeActions: ImmutableList<BingeAction>,
    timer: Int,
    defaultActionId: String,
    onBingeButtonPressed: (continuationContext: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The box fills the caller's area so that the row can be pinned to its BottomEnd corner rather
    // than sitting where the parent places it.
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        Row(
            modifier = Modifier.align(Alignment.BottomEnd),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.binge_buttons_padding)),
            verticalAlignment = Alignment.Top
        ) {
            // If no action id matches defaultActionId, no button shows the countdown. If several
            // actions share that id, each of them shows it.
            bingeActions.forEach { action ->
                if(action.id == defaultActionId) {
                    AmazonDefaultActionBingeButton(action, timer, onBingeButtonPressed)
                } else {
                    AmazonBingeButton(action, onBingeButtonPressed)
                }
            }
        }
    }
}

/**
 * Black text on accent1b marks this as the default action, and the timer value passed in is shown
 * in its label.
 */
@Composable
private fun AmazonDefaultActionBingeButton(
    action: BingeAction,
    timer: Int,
    onBingeButtonPressed: (continuationContext: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // trackClick wraps the lambda, so each click records the BINGE action with these three
    // attributes before the continuation context is passed on.
    ThrottledClickButton(
        onClick = trackClick(
            AmazonPlayerTrackAction.BINGE.value, mapOf(
                "action_id" to action.id,
                "text" to action.text,
                "continuation_context" to action.continuationContext
            )
        ) {
            onBingeButtonPressed(action.continuationContext)
        },
        modifier = modifier.height(dimensionResource(id = R.dimen.binge_button_height)),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = accent1b,
            contentColor = Color.Black,
        )
    ) {
        // Timers below ten get a leading zero, so a label of "Next" with timer 7 reads "Next in
        // 07", while timer 12 reads "Next in 12".
        Text(
            text = if (timer < 10) {
                "${action.text} in 0${timer}"
            } else {
                "${action.text} in $timer"
            },
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 18.sp
            )
        )
    }
}

/**
 * Plain variant with white text on bingeButtonBackgroundColor. It takes no timer, so its label
 * never counts down.
 */
@Composable
private fun AmazonBingeButton(
    action: BingeAction,
    onBingeButtonPressed: (continuationContext: String) -> Unit,
    modifier: Modifier = Modifier
) {
    ThrottledClickButton(
        onClick = trackClick(
            AmazonPlayerTrackAction.BINGE.value, mapOf(
                "action_id" to action.id,
                "text" to action.text,
                "continuation_context" to action.continuationContext
            )
        ) {
            onBingeButtonPressed(action.continuationContext)
        },
        modifier = modifier.height(dimensionResource(id = R.dimen.binge_button_height)),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = bingeButtonBackgroundColor,
            contentColor = Color.White
        )
    ) {
        // Only the action text is shown, using the same 18sp style as the default button.
        Text(
            text = action.text,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 18.sp
            )
        )
    }
}
