/*
 * Renders the opening of a chat-style screen. It shows a loading bubble until the intro timer
 * fires, then a response message, a grid of tappable choice chips and an edit button. PopcornIntro
 * reads everything from PopcornState and turns taps into PopcornAction values through setAction.
 * GenresIntroChoices splits the intro actions into rows of two. Using showAllIntroResponses and
 * wasIntroNewTopicsTimerReached, it decides whether the third row ends with a new-topics chip, a
 * sixth action or a loading bubble, and when the remaining rows fade in. UserGenreIntroChoice
 * draws one chip whose opacity, border and clickability follow the selection, enabled and edit
 * flags.
 */
package com.norrivan.presentation.ai.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.norrivan.domain.model.popcorn.PopcornIntroAction
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.presentation.R
import com.norrivan.presentation.ai.PopcornContract
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.skeletonLightBackground

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList

/**
 * Top-level intro block. shouldBlur is a lambda called inside the graphicsLayer block rather than
 * read as a plain value during composition. The dimming it controls applies to the whole column,
 * including the loading bubble.
 */
@Composable
fun PopcornIntro(state: PopcornContract.PopcornState, setAction: (PopcornContract.PopcornAction) -> Unit, shouldBlur: () -> Boolean, modifier: Modifier = Modifier) {

    Column(
        modifier = modifier
            .graphicsLayer {
                // Example: shouldBlur() is true and edit mode is off, giving alpha 0.5. If edit
                // mode is on, the intro stays fully opaque even while the rest is blurred.
                alpha = if (shouldBlur() && !state.isIntroResponseInEditMode) 0.5f else 1f
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bubble is removed immediately once the timer flag flips, while the content below
        // fades in. There is no crossfade between them.
        if (!state.wasIntroTimerReached) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                MessageLoading(
                    AiChatMessageShape,
                    Modifier.width(68.dp)
                )

                // The weighted spacer takes the leftover row width, which keeps the 68dp bubble
                // pinned to the start edge.
                Spacer(Modifier.weight(1f))
            }
        }

        AnimatedVisibility(state.wasIntroTimerReached, enter = fadeIn()) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With no intro response yet, an empty string is passed, so the message composable
                // still composes.
                PopcornResponseMessage(state.introResponse?.userMessage ?: "")

                // True when any chat item is a PopcornTags with editing enabled. It only affects
                // the edit button's alpha below, not whether the button can be clicked.
                val shouldMakeChatEditable = state.popcornChat.any {
                    it is PopcornResult.PopcornTags && it.isEditEnabled
                }

                // Null actions fall back to an empty persistent list, so GenresIntroChoices draws
                // only its top spacer and no rows.
                val list = state.introResponse?.popcornIntroActions?.toImmutableList() ?: persistentListOf()
                GenresIntroChoices(
                    list = list,

                    state = state,
                    setAction = setAction,
                    selectedActionCta = state.selectedIntroContinuationText,
                )


                // The click always sends EditIntroResponseClicked. Half opacity from
                // shouldMakeChatEditable is purely visual here.
                EditIntroResponseButton(
                    {
                        setAction(PopcornContract.PopcornAction.EditIntroResponseClicked)
                    },
                    state,
                    Modifier.graphicsLayer {
                        alpha = if (shouldMakeChatEditable) 0.5f else 1f
                    }
                )
            }
        }
    }
}


/**
 * Lays out the intro actions as chips, two per row and right-aligned by a leading weighted spacer.
 * selectedActionCta is compared with each action's continuationContext to mark the selected chip.
 * Its null-or-blank state decides whether the chips are enabled.
 */
@Composable
private fun GenresIntroChoices(
    list: ImmutableList<PopcornIntroAction>,
    state: PopcornContract.PopcornState,
    setAction: (PopcornContract.PopcornAction) -> Unit,
    modifier: Modifier = Modifier,
    selectedActionCta: String? = null,
) {

    // At most five actions go into the first rows: chunked(2) turns indices 0–4 into rows [0,1],
    // [2,3], [4].
    val first5Choices = list.take(5)
    // takeLast(4) counts from the end of the list, independently of take(5). For 10 actions it
    // yields indices 6–9, chunked into [6,7] and [8,9].
    val remainingChoices = list.takeLast(4)
        .chunked(2)
    val initial5InGroupsOf2 = first5Choices
        .chunked(2)

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        VerticalSpacer16dp()
        // index here is the row number. Row 2 is the one holding the fifth action, and only that
        // row gets the extra chip or loading bubble.
        initial5InGroupsOf2.forEachIndexed { index, row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Spacer(Modifier.weight(1f))
                // This inner index shadows the row index and is the position within the pair.
                row.forEachIndexed { index, action ->
                    val selected = action.continuationContext == selectedActionCta
                    UserGenreIntroChoice(
                        action = action,
                        isSelected = selected,
                        isEnabled = selectedActionCta.isNullOrBlank(),
                        isEditEnabled = state.isIntroResponseInEditMode,
                        onClick = {
                            when {
                                // Once a selection exists outside edit mode, taps are swallowed.
                                // In edit mode a tap re-sends OnIntroItemClicked so the choice can
                                // change.
                                state.selectedIntroContinuationText != null && !state.isIntroResponseInEditMode -> Unit
                                else -> setAction(PopcornContract.PopcornAction.OnIntroItemClicked(action))
                            }
                        }
                    )

                    // The 4dp spacer follows the first chip of each pair. A row holding a single
                    // chip therefore ends with a trailing spacer.
                    if (index % 2 == 0) {
                        HorizontalSpacer4dp()
                    }
                }

                if (!state.showAllIntroResponses) {
                    // Before all responses are shown, the third row ends with a synthetic
                    // new-topics chip built from string resources. It is never marked selected,
                    // and tapping it sends NewTopicsClicked instead of an item click.
                    if (index == 2) {
                        val newTopicsTextJustEmoji = stringResource(id = R.string.popcorn_new_topics_button_emoji)
                        UserGenreIntroChoice(
                            action = PopcornIntroAction(
                                text = stringResource(id = R.string.popcorn_new_topics_button_text),
                                emoji = newTopicsTextJustEmoji,
                                continuationContext = ""
                            ),
                            isSelected = false,
                            isEnabled = selectedActionCta.isNullOrBlank(),
                            isEditEnabled = state.isIntroResponseInEditMode,
                            onClick = {
                                when {
                                    state.selectedIntroContinuationText != null && !state.isIntroResponseInEditMode -> Unit
                                    else -> setAction(PopcornContract.PopcornAction.NewTopicsClicked)
                                }
                            }
                        )
                    }
                }

                // After all responses are revealed, the same slot shows either the sixth action or
                // a loading bubble. If the timer has fired but there are five or fewer actions,
                // the slot stays empty.
                if (state.showAllIntroResponses && index == 2) {
                    if (state.wasIntroNewTopicsTimerReached && list.size > 5) {
                        // Shown only when a sixth action exists, once all responses are shown and
                        // the new-topics timer has fired.
                        val selected = list[5].continuationContext == selectedActionCta
                        UserGenreIntroChoice(
                            action = list[5],
                            isSelected = selected,
                            isEnabled = selectedActionCta.isNullOrBlank(),
                            isEditEnabled = state.isIntroResponseInEditMode,
                            onClick = {
                                when {
                                    state.selectedIntroContinuationText != null && !state.isIntroResponseInEditMode -> Unit
                                    else -> setAction(PopcornContract.PopcornAction.OnIntroItemClicked(list[5]))
                                }
                            }
                        )
                    } else if (!state.wasIntroNewTopicsTimerReached) {
                        // The placeholder uses the user-side bubble shape, standing in for the
                        // chip that appears once wasIntroNewTopicsTimerReached becomes true.
                        MessageLoading(
                            UserChatMessageShape,
                            Modifier.width(68.dp)
                        )
                    }
                }
            }

            // An 8dp gap follows every row, including the last of the first group.
            VerticalSpacer8dp()
        }

        // The remaining rows need both flags, so revealing all responses before the new-topics
        // timer fires shows only the loading bubble in row 2.
        AnimatedVisibility(state.showAllIntroResponses && state.wasIntroNewTopicsTimerReached, enter = fadeIn()) {
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                remainingChoices.forEach { row ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(Modifier.weight(1f))

                        // The same pair layout and click guard as the first rows, repeated for the
                        // trailing chunks.
                        row.forEachIndexed { index, action ->
                            val selected = action.continuationContext == selectedActionCta
                            UserGenreIntroChoice(
                                action = action,
                                isSelected = selected,
                                isEnabled = selectedActionCta.isNullOrBlank(),
                                isEditEnabled = state.isIntroResponseInEditMode,
                                onClick = {
                                    when {
                                        state.selectedIntroContinuationText != null && !state.isIntroResponseInEditMode -> Unit
                                        else -> setAction(PopcornContract.PopcornAction.OnIntroItemClicked(action))
                                    }
                                }
                            )

                            if (index % 2 == 0) {
                                HorizontalSpacer4dp()
                            }
                        }
                    }

                    VerticalSpacer8dp()
                }
            }
        }
    }
}

/**
 * One choice chip. The chip dims to 0.32 only when it is disabled, unselected and not in edit
 * mode. Example: another chip is selected and edit mode is off, so this chip is drawn at 0.32 and
 * cannot be clicked. The selected chip stays opaque with a 2dp accent border.
 */
@Composable
private fun UserGenreIntroChoice(
    action: PopcornIntroAction,
    isSelected: Boolean,
    isEnabled: Boolean,
    isEditEnabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Emoji and label are joined with a single space. A blank emoji leaves a leading space in the
    // text.
    val text = "${action.emoji} ${action.text}"
    Text(
        text = text,
        modifier = modifier
            .alpha(
                alpha = if (!isEnabled && !isSelected && !isEditEnabled) 0.32f else 1f
            )
            .clip(RoundedCornerShape(16.dp))
            .background(
                background2,
                RoundedCornerShape(16.dp)
            )
            .border(
                width = if (isSelected) 2.dp else 1.dp,
                color = if (isSelected) accent1b else skeletonLightBackground,
                shape = RoundedCornerShape(16.dp)
            )
            .clickable(
                enabled = isEditEnabled || isEnabled,
                onClick = onClick
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.labelSmall
            .copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium
            ),
    )
}

/**
 * Preview wrapper that renders the theme and an empty Surface across screen sizes.
 */
@PreviewScreenSizes
@Composable
private fun PopcornScreenContentPreview() {
    EpixTheme {
        Surface {

        }
    }
}
