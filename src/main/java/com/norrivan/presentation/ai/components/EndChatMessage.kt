/*
 * Renders a closing chat entry: the given message, followed by a rounded, bordered 64dp card with
 * a 32dp start inset that calls onClick when tapped. For the first 2000 ms after this composable
 * enters composition, the card is a skeleton placeholder. A saveable flag then swaps it for a card
 * showing a white title and an accent5 description, both read from string resources. The whole
 * column is drawn at half opacity while shouldBlur returns true.
 */
package com.norrivan.presentation.ai.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.skeletonLightBackground

@Composable
internal fun EndChatMessage(message: String, onClick: () -> Unit, shouldBlur: () -> Boolean, modifier: Modifier = Modifier) {
    // Show a skeleton placeholder for two seconds before revealing the end-chat button.
    var showSkeleton by rememberSaveable { mutableStateOf(true) }
    // Keyed on Unit, the effect starts each time this composable enters composition; if it leaves
    // before the delay ends, the coroutine is cancelled without clearing the flag.
    LaunchedEffect(Unit) {
        delay(2000)
        // Once false, rememberSaveable restores the flag as false after recreation, such as a
        // configuration change, so the rerun effect only sets it false again and the skeleton is
        // not shown a second time.
        showSkeleton = false
    }
    // shouldBlur is called inside the graphicsLayer block, so it is read at draw time; true dims
    // the message and card to 50% alpha rather than blurring them.
    Column(
        modifier = modifier
            .graphicsLayer { this.alpha = if (shouldBlur()) 0.5f else 1f }
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PopcornResponseMessage(message)
        VerticalSpacer12dp()
        if (showSkeleton) {
            // The placeholder already carries the clickable, so a tap during the first two seconds
            // runs the same onClick as the final card; clipping before clickable keeps the ripple
            // inside the rounded corners.
            EpixSkeleton(
                modifier = Modifier
                    .padding(start = 32.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(onClick = onClick)
                    .fillMaxWidth()
                    .height(64.dp)
                    .border(1.dp, skeletonLightBackground, RoundedCornerShape(16.dp)),
            )
        } else {
            // Uses the same 32dp inset, 64dp height and 16dp-radius border as the skeleton, so the
            // swap does not shift the layout.
            Column(
                modifier = Modifier
                    .padding(start = 32.dp)
                    .border(1.dp, skeletonLightBackground, RoundedCornerShape(16.dp))
                    .clip(RoundedCornerShape(16.dp))
                    .clickable(onClick = onClick)
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(background2),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // The 12dp, 8dp and 12dp spacers take 32dp of the fixed 64dp height, and Center
                // arrangement balances any leftover space.
                VerticalSpacer12dp()
                Text(
                    text = stringResource(R.string.popcorn_end_button_title_text),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                    ),
                )
                VerticalSpacer8dp()
                Text(
                    text = stringResource(R.string.popcorn_end_button_description_text),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = accent5,
                        fontWeight = FontWeight.Medium,
                    ),
                )
                VerticalSpacer12dp()
            }
        }
    }
}
