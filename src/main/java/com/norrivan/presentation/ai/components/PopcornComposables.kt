/*
 * Builds the chat pieces of an AI conversation screen in Compose: a response row that puts a logo
 * beside a titled message card, a three-dot loading bubble, and edit toggle buttons that can show
 * a warning popover. PopcornResponseMessage wraps PopcornChatMessage. Both public edit buttons
 * hand their flags to the private BaseEditButton, which draws the TrianglePointer above its
 * warning box. No state is kept here: visibility, edit mode and click handling all come from
 * callers, either through PopcornContract.PopcornState or through plain parameters.
 */
package com.norrivan.presentation.ai.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.ai.PopcornContract
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.aiOptionsBorderEnabled
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Length of one dot's slot in the loading keyframes; with three dots and a 3000 ms cycle, each dot
 * gets one 1000 ms slot.
 */
private const val DOT_ANIMATION_DELAY_MS = 1000

/**
 * All corners are rounded except bottom-start, which is square, so the bubble reads as anchored to
 * the start side.
 */
val AiChatMessageShape = RoundedCornerShape(
    topStart = 16.dp,
    topEnd = 16.dp,
    bottomEnd = 16.dp,
    bottomStart = 0.dp
)

/**
 * Mirror of AiChatMessageShape: bottom-end is square, so the bubble reads as anchored to the end
 * side.
 */
val UserChatMessageShape = RoundedCornerShape(
    topStart = 16.dp,
    topEnd = 16.dp,
    bottomEnd = 0.dp,
    bottomStart = 16.dp
)

/**
 * The caller's modifier goes on the outer row, not on the card, and the card always shows its
 * default title from resources.
 */
@Composable
fun PopcornResponseMessage(aiMessageText: String, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        Arrangement.Start,
        Alignment.Top
    ) {
        // Padding is applied before width, so the icon takes 32 dp of row width (4 dp padding plus
        // a 28 dp drawing area) and stays at the top next to tall messages.
        Icon(
            painter = painterResource(R.drawable.ic_ai_logo),
            contentDescription = "MGM+ AI logo",
            modifier = Modifier
                .padding(end = 4.dp)
                .width(28.dp)
                .height(32.dp),
            tint = accent1b
        )
        PopcornChatMessage(
            text = aiMessageText
        )
        HorizontalSpacer4dp()
    }
}

/**
 * The title default is read from string resources during composition, so it follows the current
 * locale unless a caller passes one in.
 */
@Composable
fun PopcornChatMessage(
    text: String,
    modifier: Modifier = Modifier,
    title: String = stringResource(id = R.string.popcorn_chat_title_text)
) {
    // Clip comes before background so the fill gets the rounded corners, and padding comes after
    // background so the colour also reaches under the padding.
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(color = background2)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            style = TextStyle(
                color = Color.White,
                fontSize = 14.sp,
                lineHeight = 12.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Medium,
            )
        )

        VerticalSpacer8dp()

        Text(
            text = text,
            style = TextStyle(
                color = accent5,
                fontSize = 14.sp,
                lineHeight = 20.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Light
            )
        )
    }
}

/**
 * Shows three small dots that light up in turn inside a bubble of the caller's shape, while a
 * reply is pending.
 */
@Composable
fun MessageLoading(
    shape: Shape,
    modifier: Modifier = Modifier
) {
    val infiniteTransition = rememberInfiniteTransition("MessageLoadingTransition")

    // Each dot gets its own animation on the shared transition, offset by its index: dot 0 peaks
    // at 0 ms, dot 1 peaks at 1000 ms and drops back to 0.3 by 2000 ms, and dot 2 peaks at 2000 ms
    // with its fall ending exactly at the 3000 ms cycle end.
    val alphas = List(3) { index ->
        infiniteTransition.animateFloat(
            initialValue = 0.3f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = keyframes {
                    durationMillis = 3000
                    // For index 2 the second keyframe lands at 3000 ms, which is the duration
                    // itself, so every keyframe stays inside the cycle.
                    1f at index * DOT_ANIMATION_DELAY_MS
                    0.3f at (index + 1) * DOT_ANIMATION_DELAY_MS
                },
                repeatMode = RepeatMode.Restart
            ),
            label = "MessageLoadingAlpha$index"
        )
    }

    // wrapContentSize comes last, so the bubble shrinks to fit the three 6 dp dots, their 4 dp
    // gaps and the 16 dp padding.
    Row(
        modifier = modifier
            .clip(shape)
            .background(color = background2)
            .padding(horizontal = 16.dp, vertical = 16.dp)
            .wrapContentSize(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each dot reads alpha.value during composition, so it recomposes every animation frame.
        // The dot colour is the theme's onSurface colour with that alpha.
        alphas.forEach { alpha ->
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha.value),
                        shape = CircleShape
                    )
            )
        }
    }
}

/**
 * The button appears only once an intro continuation has been selected. Its filled look comes from
 * the intro edit flag in state.
 */
@Composable
fun EditIntroResponseButton(
    onClick: () -> Unit,
    state: PopcornContract.PopcornState,
    modifier: Modifier = Modifier
) {
    BaseEditButton(
        onClick = onClick,
        isVisible = state.selectedIntroContinuationText != null, // Visibility dependent on intro resp
        isEditMode = state.isIntroResponseInEditMode,
        modifier = modifier
    )
}

/**
 * LaunchedEffect keyed on Unit runs scrollToBottom once, when the button first enters composition.
 * Later recompositions do not run it again, and the scroll is cancelled if the button leaves
 * composition.
 */
@Composable
fun EditTagResponseButton(
    onClick: () -> Unit,
    isEditModeActive: Boolean,
    scrollToBottom: suspend () -> Unit,
    modifier: Modifier = Modifier
) {
    LaunchedEffect(Unit) {
        scrollToBottom()
    }
    BaseEditButton(
        onClick = onClick,
        isVisible = true, // Always visible
        isEditMode = isEditModeActive,
        modifier = modifier
    )
}

/**
 * Puts the button at the end of a full-width row. In edit mode the border, icon and tint switch to
 * accent1b and the filled icon, and the warning popover expands below the button.
 */
@Composable
private fun BaseEditButton(
    onClick: () -> Unit,
    isVisible: Boolean,
    isEditMode: Boolean,
    modifier: Modifier = Modifier,
    warningText: String = stringResource(id = R.string.popcorn_edit_warning_text),
    contentDescription: String = stringResource(id = R.string.popcorn_edit_button_content_description)
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The outer animation fades and slides the whole column, button and spacer included, in
        // and out.
        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn() + slideInVertically(),
            exit = fadeOut() + slideOutVertically()
        ) {
            Column(
                modifier = Modifier,
                horizontalAlignment = Alignment.End
            ) {
                OutlinedIconButton(
                    onClick = onClick,
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(
                        width = 0.5.dp,
                        color = if (isEditMode) accent1b else aiOptionsBorderEnabled
                    ),
                ) {
                    Icon(
                        painter = if (isEditMode) painterResource(id = R.drawable.ic_edit_filled) else
                            painterResource(id = R.drawable.ic_edit),
                        contentDescription = contentDescription,
                        modifier = Modifier
                            .padding(8.dp)
                            .size(16.dp),
                        tint = if (isEditMode) accent1b else Color.White
                    )
                }

                // Also checking isVisible makes the warning collapse when the button hides, even
                // while edit mode is still on.
                AnimatedVisibility(
                    visible = isEditMode && isVisible,
                    enter = expandVertically(expandFrom = Alignment.Top),
                    exit = shrinkVertically(shrinkTowards = Alignment.Top)
                ) {
                    // Because the column aligns to the end, the pointer and the warning box line
                    // up with the right-aligned button. The 32 dp start inset keeps the box from
                    // reaching the row's start edge.
                    Column(
                        modifier = Modifier.padding(start = 32.dp, top = 4.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        // With its 16 dp end padding and 16 dp width, the pointer's tip sits 24 dp
                        // from the column's right edge.
                        TrianglePointer()
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(color = background2, shape = RoundedCornerShape(8.dp)),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = warningText,
                                modifier = Modifier.padding(8.dp),
                                style = MaterialTheme.typography.labelSmall.copy(color = accent5)
                            )
                        }
                    }
                }

                // The spacer sits inside the animated block, so the 24 dp gap appears and
                // disappears with the button.
                VerticalSpacer24dp()
            }
        }
    }
}

/**
 * Draws a filled, upward-pointing triangle. Its default colour matches the warning box background,
 * so the two read as one speech-bubble tail.
 */
@Composable
fun TrianglePointer(
    modifier: Modifier = Modifier,
    color: Color = background2,
    size: Dp = 16.dp
) {
    androidx.compose.foundation.Canvas(
        modifier = modifier
            .padding(end = 16.dp)
            .size(size)
    ) {
        // Here size is the Dp parameter, because the parameter takes precedence over DrawScope's
        // size. At 16 dp and density 2 the vertices are (16,0), (0,32) and (32,32) px, which
        // exactly fills the 32 px canvas.
        val path = androidx.compose.ui.graphics.Path().apply {
            moveTo(size.toPx() / 2, 0f) // Top vertex
            lineTo(0f, size.toPx()) // Bottom-left vertex
            lineTo(size.toPx(), size.toPx()) // Bottom-right vertex
            close()
        }
        drawPath(path, color = color)
    }
}
