/*
 * Shows a row of binge actions in the bottom-end corner of the space it fills, one throttled
 * rectangular button per action. The action whose id equals defaultActionId gets accent colouring,
 * black text and a countdown label. Every other action gets the binge background, white text and
 * just its text. Every button passes its action's continuationContext to the same
 * onBingeButtonPressed callback. The caller supplies and updates the timer value; this code only
 * formats it.
 */
package com.norrivan.presentation.components.binge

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

import com.norrivan.domain.playFlowActions.BingeAction
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.bingeButtonBackgroundColor

import kotlinx.collections.immutable.ImmutableList

@Composable
fun BingeButtons(
    bingeActions: ImmutableList<BingeAction>,
    timer: Int,
    defaultActionId: String,
    onBingeButtonPressed: (continuationContext: String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // The Box fills its parent so that aligning the Row to BottomEnd puts the buttons in the
    // corner of the whole area, not just their own size.
    Box(
        modifier = modifier.fillMaxSize()
    ) {
        Row(
            modifier = Modifier.align(Alignment.BottomEnd),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.binge_buttons_padding)),
            verticalAlignment = Alignment.Top,
        ) {

            // Buttons appear in list order. Each action whose id matches gets the countdown style,
            // and if none match, no countdown is shown.
            bingeActions.forEach {
                if (it.id == defaultActionId) {
                    DefaultActionBingeButton(it, timer, onBingeButtonPressed, )
                } else {
                    BingeButton(it, onBingeButtonPressed, )
                }
            }
        }
    }

}




@Composable
fun DefaultActionBingeButton(
    action: BingeAction,
    timer: Int,
    onBingeButtonPressed: (continuationContext: String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Pads single-digit values to two digits. With text "Next", a timer of 7 gives "Next in 07"
    // and 12 gives "Next in 12".
    val timerText = if (timer < 10) "${action.text} in 0$timer" else "${action.text} in $timer"
    ThrottledClickButton(
        onClick = { onBingeButtonPressed(action.continuationContext) },
        modifier = modifier.height(dimensionResource(R.dimen.binge_button_height)),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = accent1b,
            contentColor = Color.Black
        )
    ) {
        Text(
            text = timerText,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
        )
    }
}

@Composable
fun BingeButton(
    action: BingeAction,
    onBingeButtonPressed: (continuationContext: String?) -> Unit,
    modifier: Modifier = Modifier
) {

    // Matches the default button's height, shape and text style, so only colour and label set the
    // two apart.
    ThrottledClickButton(
        onClick = { onBingeButtonPressed(action.continuationContext) },
        modifier = modifier
            .height(dimensionResource(R.dimen.binge_button_height)),
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = bingeButtonBackgroundColor,
            contentColor = Color.White
        )
    ) {
        Text(
            text = action.text,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = 18.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp)
        )
    }

}
