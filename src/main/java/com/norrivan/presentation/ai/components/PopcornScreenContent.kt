/*
 * Renders an AI chat screen as one vertically scrolling column: a gradient background, an intro
 * block, one fading-in message per entry of state.popcornChat chosen by its PopcornResult subtype,
 * and a loading bubble while a request runs. Each user interaction becomes a PopcornAction passed
 * to setAction, usually tagged with the message's chat index so the handler knows which entry was
 * hit. One ScrollState is shared by the auto-scroll, the tags message and the content-click
 * action. Blurring comes from shouldContentBeBlurred, which reads the edit-mode flags held in
 * state.
 */
package com.norrivan.presentation.ai.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.presentation.ai.PopcornContract.PopcornAction
import com.norrivan.presentation.ai.PopcornContract.PopcornState
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer56dp
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import kotlinx.coroutines.delay

/**
 * Holds no screen data of its own: everything shown comes from state and every event leaves
 * through setAction. The only local state is scroll position and per-message visibility.
 */
@Composable
fun PopcornScreenContent(
    state: PopcornState,
    setAction: (PopcornAction) -> Unit,
    modifier: Modifier = Modifier
) {

    // The current offset of this state is sent with OnContentClicked. It is read at click time,
    // not at composition.
    val scrollState = rememberScrollState()

    // Scrolls only while state.screenCurrentScrollState is null; when it is set, calling this does
    // nothing. maxValue is read after the 50 ms delay, so it reflects layout that includes newly
    // composed content rather than the previous height.
    val scrollToBottom = suspend {
        if (state.screenCurrentScrollState == null) {
            delay(50)
            scrollState.animateScrollTo(
                value = scrollState.maxValue,
                animationSpec = tween(
                    durationMillis = 1000,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }

    // Keyed on chat size, so it runs on first composition and whenever an entry is added or
    // removed. Changes inside an existing entry, such as selecting a tag, keep the size and do not
    // scroll.
    LaunchedEffect(key1 = state.popcornChat.size) {
        scrollToBottom()
    }

    // Padding is applied before verticalScroll, so the top 56 dp stay outside the scrolling area.
    // The gradient fills the viewport rather than the scrolled content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    listOf(background2, background3)
                )
            )
            .padding(top = 56.dp)
            .verticalScroll(state = scrollState)

    ) {
        VerticalSpacer24dp()

        Column(
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {
            Column {

                AnimatedVisibility(
                    visible = true,
                    enter = fadeIn(animationSpec = tween(durationMillis = 500))
                ) {
                    // No index is passed for the intro, so it is blurred whenever the intro itself
                    // or any tags message is in edit mode.
                    PopcornIntro(
                        state = state,
                        setAction = setAction,
                        shouldBlur = { shouldContentBeBlurred(state) }
                    )
                }

                // Entries have no key, so the remembered state inside this loop is tied to
                // position: removing an entry shifts visibility state onto the entries after it.
                state.popcornChat.forEachIndexed { index, popcornResult ->
                    val messageVisible = rememberSaveable { mutableStateOf(false) }

                    LaunchedEffect(key1 = index) {
                        messageVisible.value = true
                    }

                    AnimatedVisibility(
                        visible = messageVisible.value,
                        enter = fadeIn(animationSpec = tween(durationMillis = 500)),
                    ) {
                        // Subtypes not matched by the branches below render nothing.
                        when (popcornResult) {
                            is PopcornResult.PopcornEnd -> {
                                // The restart action carries this end message's position in the
                                // chat.
                                EndChatMessage(
                                    message = popcornResult.userMessage,
                                    onClick = {
                                        setAction(
                                            PopcornAction.RestartClicked(indexInPopcornChat = index)
                                        )
                                    },
                                    shouldBlur = { shouldContentBeBlurred(state) }
                                )
                            }

                            is PopcornResult.PopcornError -> {
                                // Unlike the other actions, the error action carries no chat
                                // index.
                                PopcornErrorMessage(
                                    onClick = { setAction(PopcornAction.ErrorMessageClicked) },
                                    shouldBlur = { shouldContentBeBlurred(state) }
                                )
                            }

                            is PopcornResult.PopcornTags -> {
                                // The tags message is blurred only when another message is being
                                // edited. The index passed in leaves the message's own edit mode
                                // out of the check. The same rule, including the intro edit mode,
                                // decides isAnotherItemInEditMode.
                                TopicsChatMessage(
                                    tagsRecommendations = popcornResult,
                                    onClick = { tagIndex, continuationContext ->
                                        setAction(
                                            PopcornAction.OnTagClicked(
                                                index,
                                                tagIndex,
                                                continuationContext
                                            )
                                        )
                                    },
                                    doesNotHaveTagSelected = popcornResult.selectedIndex == null,
                                    isEditEnabled = popcornResult.isEditEnabled,
                                    onEditClick = { setAction(PopcornAction.OnTagEditClicked(index)) },
                                    shouldBlur = {
                                        shouldContentBeBlurred(state, index)
                                    },
                                    isAnotherItemInEditMode =
                                        state.isIntroResponseInEditMode || state.popcornChat
                                            .withIndex()
                                            .any { (localIndex, result) ->
                                                localIndex != index &&
                                                        result is PopcornResult.PopcornTags &&
                                                        result.isEditEnabled
                                            },
                                    scrollToBottom = scrollToBottom
                                )
                            }

                            is PopcornResult.PopcornContent -> {
                                // The action combines the card's own type, ids and contentIndex
                                // with the chat index and the scroll offset at the moment of the
                                // click.
                                RecommendationsChatMessage(
                                    contentRecommendation = popcornResult,
                                    shouldBlur = { shouldContentBeBlurred(state, index) },
                                    onRecommendationClick = {
                                        type, movieId, playlistId, contentIndex ->
                                        setAction(
                                            PopcornAction.OnContentClicked(
                                                type,
                                                movieId,
                                                playlistId,
                                                contentIndex,
                                                index,
                                                scrollState.value
                                            )
                                        )
                                    }
                                )
                            }

                            else -> {}
                        }
                    }

                }

                // The loading bubble sits after the last message inside the scrolled content.
                // Showing it does not change chat size, so it does not trigger the auto-scroll on
                // its own.
                if (state.isRequestInProgress) {
                    MessageLoading(
                        shape = AiChatMessageShape,
                        modifier = Modifier.padding(
                            top = 16.dp
                        )
                    )
                }

            }
        }
        // Keeps 56 dp of empty space below the last item when the column is scrolled to the end.
        VerticalSpacer56dp(Modifier)
    }
}

/**
 * Content is blurred while the intro response is edited or while a tags message
 * (other than the one at [currentItemIndexInChat], when given) is in edit mode.
 */
private fun shouldContentBeBlurred(
    state: PopcornState,
    currentItemIndexInChat: Int? = null
): Boolean =
    if (state.isIntroResponseInEditMode) {
        // Intro edit mode blurs every caller, including the tags message that would otherwise be
        // excluded by index.
        true
    } else {
        // A null index excludes nothing, because the elvis branch yields true. Example with chat
        // [Tags(edit=false), Content, Tags(edit=true)]: index 2 leaves only the excluded entry in
        // edit, giving false; index 0 or null finds entry 2, giving true.
        state.popcornChat.withIndex().any { (index, content) ->
            content is PopcornResult.PopcornTags &&
                    content.isEditEnabled &&
                    (currentItemIndexInChat?.let { index != currentItemIndexInChat }
                        ?: run { true })
        }
    }
