/*
 * Renders one chat reply that shows a message text followed by a column of tappable tag cards. For
 * the first two seconds it shows five skeleton placeholders instead of the real actions. The
 * caller owns all selection state: the result's selectedIndex picks the highlighted card, and the
 * flags passed in decide which cards are dimmed. A tap reports the card's index and continuation
 * context through onClick. Once a tag is selected, an edit button appears below the list and
 * forwards edit clicks and scrollToBottom.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.skeletonLightBackground

import kotlinx.coroutines.delay

/**
 * Fixed number of placeholder cards, regardless of how many actions the result holds.
 */
private const val TAGS_SKELETON_ITEM_COUNT = 5

@Composable
fun TopicsChatMessage(
    tagsRecommendations: PopcornResult.PopcornTags,
    onClick: (index: Int, id: String) -> Unit,
    doesNotHaveTagSelected: Boolean,
    isEditEnabled: Boolean,
    onEditClick: () -> Unit,
    shouldBlur: () -> Boolean,
    isAnotherItemInEditMode: Boolean,
    scrollToBottom: suspend () -> Unit,
    modifier: Modifier = Modifier
) {
    // Because the flag is saveable, once it turns false the real cards stay visible after the
    // state is restored, instead of the skeleton coming back.
    val showSkeleton = rememberSaveable { mutableStateOf(true) }
    // Show skeleton placeholders briefly before revealing the tags
    LaunchedEffect(key1 = Unit) {
        // With a Unit key the timer starts once when this message enters composition. If the
        // message leaves composition before two seconds pass, the coroutine is cancelled and the
        // skeleton shows again on re-entry.
        delay(2_000)
        showSkeleton.value = false
    }

    Column(modifier = modifier) {
        // shouldBlur is read inside the layer block, so only the message and the cards fade to 0.5
        // alpha. The edit button below has its own alpha rule.
        Column(modifier = Modifier.graphicsLayer {
            alpha = if (shouldBlur()) 0.5f else 1f
        }) {
            VerticalSpacer24dp()
            PopcornResponseMessage(tagsRecommendations.userMessage)
            VerticalSpacer16dp()
            if (showSkeleton.value) {
                repeat(TAGS_SKELETON_ITEM_COUNT) {
                    EpixSkeleton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(64.dp)
                            .padding(start = 32.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .border(
                                width = 1.dp,
                                color = skeletonLightBackground,
                                shape = RoundedCornerShape(16.dp)
                            )
                    )
                    VerticalSpacer8dp()
                }
            } else {
                // Worked example: with selectedIndex 1, a tag selected, and edit disabled, card 1
                // gets a 2dp accent1b border at full alpha. Cards 0 and 2 drop to 0.4 alpha with a
                // 1dp border. When edit is enabled, every card stays at full alpha.
                tagsRecommendations.actions.forEachIndexed { index, action ->
                    val selected = tagsRecommendations.selectedIndex == index
                    // The padding comes before the border, so the 32dp indent sits outside the
                    // outline. Clipping before clickable and background keeps the ripple and the
                    // fill inside the rounded corners.
                    Column(
                        modifier = Modifier
                            .alpha(if (!doesNotHaveTagSelected && !selected && !isEditEnabled) 0.4f else 1f)
                            .padding(start = 32.dp)
                            .border(
                                width = if (selected) 2.dp else 1.dp,
                                color = if (selected) accent1b else skeletonLightBackground,
                                shape = RoundedCornerShape(16.dp)
                            )
                            .clip(RoundedCornerShape(16.dp))
                            .clickable {
                                // Dimmed cards stay clickable. The id reported to the caller is
                                // the action's continuationContext, not a separate identifier.
                                onClick(index, action.continuationContext)
                            }
                            .fillMaxWidth()
                            .background(background2),
                        verticalArrangement = Arrangement.Center
                    ) {
                        VerticalSpacer12dp()
                        Text(
                            "${action.emoji} ${action.text}",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = Color.White,
                                fontWeight = FontWeight.Medium
                            ),
                            modifier = Modifier.padding(horizontal = 16.dp),
                            textAlign = TextAlign.Center,
                        )
                        VerticalSpacer8dp()
                        Text(
                            action.description,
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = accent5,
                                fontWeight = FontWeight.Medium
                            ),
                            modifier = Modifier.padding(horizontal = 16.dp),
                        )
                        VerticalSpacer12dp()
                    }
                    VerticalSpacer8dp()
                }
            }
        }
        // The button's edit state comes from the result's own isEditEnabled field, not from the
        // isEditEnabled parameter, which only affects card dimming.
        if (!doesNotHaveTagSelected) {
            EditTagResponseButton(
                onClick = onEditClick,
                isEditModeActive = tagsRecommendations.isEditEnabled,
                scrollToBottom = scrollToBottom,
                modifier = Modifier.graphicsLayer {
                    // Fades the button to half alpha while a different message is in edit mode,
                    // independently of shouldBlur.
                    alpha = if (isAnotherItemInEditMode) 0.5f else 1f
                }
            )
        }
    }
}
