/*
 * Runs a chat-style recommendation screen. On creation it fetches an intro response; when the user
 * picks an intro action or a tag, it makes network calls that alternately append a content
 * recommendation and a tag group to popcornChat. handleViewAction turns user actions into
 * PopcornState changes through setState, one-shot navigation, toast or survey effects through
 * setEffect, and analytics events. Every fetch is stored in the single aiResponseJob, so starting
 * a request cancels any request still running, and each content fetch leads straight into a tag
 * fetch. Failures go through checkForServerError, which retries 503 responses a limited number of
 * times, records a rate-limit penalty, or passes the error to ErrorHandler.
 */
package com.norrivan.presentation.ai

import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.PopcornAiDataStore
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.MoreTopicSelection
import com.norrivan.domain.analytics.events.PopcornContentSelection
import com.norrivan.domain.analytics.events.PopcornIntroSelection
import com.norrivan.domain.analytics.events.PopcornStartOver
import com.norrivan.domain.analytics.events.PopcornTagSelection
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.PopcornAiError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.popcorn.PopcornIntroAction
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.domain.useCase.ai.GetPopcornResponse
import com.norrivan.domain.useCase.ai.PopcornCallParams
import com.norrivan.presentation.ai.PopcornContract.PopcornAction
import com.norrivan.presentation.ai.PopcornContract.PopcornEffect
import com.norrivan.presentation.ai.PopcornContract.PopcornState
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class PopcornAiViewModel(
    private val getAiResponseUseCase: GetPopcornResponse,
    private val trackEvent: TrackEvent,
    private val datadogLogger: DatadogLogger,
    internal val popcornAiDataStore: PopcornAiDataStore,
    private val errorHandler: ErrorHandler
) : BaseViewModel<PopcornAction, PopcornState, PopcornEffect>() {

    /**
     * Handle for the current fetch. Each fetch method and startNewTopicsAnimation cancel it before
     * doing anything else, so only the latest call in the content/tag chain keeps running. The two
     * timers are not stored here, so they are never cancelled by it.
     */
    private var aiResponseJob: Job? = null
    /**
     * Makes sure the survey effect is emitted at most once for this ViewModel. restartChat resets
     * state but not this field, so a restart does not show the survey again.
     */
    private var wasBrazeSurveyAlreadyShown = false
    /**
     * Counts consecutive 503 retries. It is shared by all fetch methods and reset to 0 after each
     * successful response and on each new tag selection. With MAX_ERROR_COUNT = 2, a failing call
     * runs three times: retry at count 0, retry at count 1, then at count 2 PopcornError is
     * appended.
     */
    private var errorCount = 0

    companion object {
        private const val MOVIE_TYPE = "movie"
        private const val SERIES_TYPE = "series"
        private const val MAX_ERROR_COUNT = 2

        /**
         * The received content type is appended to this prefix when the warning is logged.
         */
        private const val ERROR_MESSAGE_CONTENT_TYPE = "Unknown content type, navigation not possible. Received content type: "
    }

    init {
        // The intro fetch and its timer start as soon as the ViewModel is built, before the screen
        // sends any action.
        getPopcornIntro()
    }

    /**
     * restartChat reuses this same default state to wipe the whole chat.
     */
    override fun setInitialState() = PopcornState()

    override fun handleViewAction(action: PopcornAction) {
        when (action) {
            is PopcornAction.OnResume -> {
                // A screen-view event is sent on every resume, not only the first one.
                sendPopcornScreenEvent()
            }

            is PopcornAction.OnIntroItemClicked -> {
                val wasIntroEdited = uiState.value.isIntroResponseInEditMode
                // True only while edit mode is open and the user taps the action already chosen.
                // For example, with "A" stored, tapping "A" just closes edit mode and keeps the
                // chat; tapping "B" clears the chat and fetches again. Outside edit mode this is
                // always false.
                val isSelectedAction =
                    wasIntroEdited && uiState.value.selectedIntroContinuationText == action.action.continuationContext

                // New selection on intro response -> remove previous chat
                // Clicked on same action as prev. selected in edit mode -> return to prev. chat
                setState {
                    copy(
                        selectedIntroContinuationText = action.action.continuationContext,
                        isIntroResponseInEditMode = false,
                        popcornChat = if (wasIntroEdited && !isSelectedAction) emptyList() else popcornChat
                    )
                }

                // Only start new API call and send analytics event if selection is different in edit mode
                if (!isSelectedAction) {
                    // The fetch reads selectedIntroContinuationText from state, so the setState
                    // above must come before it. On success the chat is replaced with the new
                    // content anyway.
                    getRecommendationsAfterIntro()
                    sendIntroSelectEvent(action.action, wasIntroEdited)
                }
            }

            is PopcornAction.OnContentClicked -> {
                // While the intro response is being edited, content taps are ignored.
                if (uiState.value.isIntroResponseInEditMode) return

                // Do not navigate if there is an active tag element in edit mode
                if (uiState.value.popcornChat.any { (it as? PopcornResult.PopcornTags)?.isEditEnabled == true }) return

                // The scroll position is saved in state before the navigation effect is emitted.
                setState { copy(screenCurrentScrollState = action.scrollState) }
                // Only "movie" and "series" lead anywhere. Any other type is logged as a warning,
                // and the analytics event below is still sent.
                when (action.type) {
                    MOVIE_TYPE -> setEffect { PopcornEffect.NavigateToMovieDetails(action.contentId) }
                    SERIES_TYPE -> setEffect { PopcornEffect.NavigateToSeriesDetails(action.contentId) }
                    else -> datadogLogger.logWarn(throwable = PopcornAiError(ERROR_MESSAGE_CONTENT_TYPE + action.type))
                }

                // chatLayerNumber is used as an index into popcornChat when the event is built.
                sendContentSelectEvent(
                    playlistId = action.playlistId,
                    chatIndex = action.chatLayerNumber,
                    contentIndex = action.indexInContentList
                )
            }

            is PopcornAction.EditIntroResponseClicked -> {
                // This is the new edit-mode value: the current flag inverted.
                val isEditModeActive = !uiState.value.isIntroResponseInEditMode
                val wasAnyActiveTagEdited = uiState.value.popcornChat.any {
                    (it as? PopcornResult.PopcornTags)?.isEditEnabled == true
                }
                // While any tag group is in edit mode, the intro edit toggle does nothing at all.
                if (wasAnyActiveTagEdited) return

                // Opening intro edit mode also turns off the edit flag on every tag group and
                // clears the saved scroll state. Closing it leaves the chat as it is.
                setState {
                    copy(
                        isIntroResponseInEditMode = isEditModeActive,
                        screenCurrentScrollState = null,
                        popcornChat = if (isEditModeActive) {
                            popcornChat.map {
                                if (it is PopcornResult.PopcornTags) {
                                    it.copy(isEditEnabled = false)
                                } else {
                                    it
                                }
                            }
                        } else {
                            popcornChat
                        }
                    )
                }
            }

            is PopcornAction.NewTopicsClicked -> {
                startNewTopicsAnimation()
            }

            is PopcornAction.OnTagClicked -> {
                // An index outside the list, or an item that is not a tag group, ends handling
                // here.
                val chatItem = uiState.value.popcornChat.getOrNull(action.chatResponseIndex)
                if (chatItem !is PopcornResult.PopcornTags) return

                val isTagAlreadySelected =
                    chatItem.isEditEnabled && chatItem.selectedIndex == action.tagIndex
                val wasEditModeDisabled = chatItem.isEditEnabled

                // A group that already has a selection accepts new taps only in edit mode. A group
                // with no selection always accepts them.
                val canProcessNewSelection = chatItem.isEditEnabled || chatItem.selectedIndex == null

                // Do not process tag if an intro or other tag chip has active edit mode
                val wasAnyActiveTagEdited =
                    uiState.value.isIntroResponseInEditMode || uiState.value.popcornChat.withIndex()
                        .any { (index, result) ->
                            index != action.chatResponseIndex && (result as? PopcornResult.PopcornTags)?.isEditEnabled == true
                        }
                // When the tap is rejected but this group is in edit mode, the toggle closes edit
                // mode. For example, tapping the already-selected tag 1 of an editing group just
                // leaves edit mode. If another group or the intro is being edited,
                // toggleTagEditMode itself refuses, so nothing changes.
                if (wasAnyActiveTagEdited || isTagAlreadySelected || !canProcessNewSelection) {
                    if (chatItem.isEditEnabled) {
                        toggleTagEditMode(action.chatResponseIndex)
                    }
                    return
                }

                setState { copy(screenCurrentScrollState = null) }

                // wasEditModeDisabled holds the group's edit flag from before the tap, so
                // analytics can report whether this selection was an edit.
                handleTagSelection(
                    chatResponseIndex = action.chatResponseIndex,
                    tagIndex = action.tagIndex,
                    tagContinuationContext = action.tagContinuationContext,
                    isEditedEnabledInTagGroup = wasEditModeDisabled
                )
                // chatItem is the snapshot from before the selection. If the group was being
                // edited, edit mode is switched off after the new selection is stored.
                if (chatItem.isEditEnabled) {
                    toggleTagEditMode(action.chatResponseIndex)
                }
            }

            is PopcornAction.OnTagEditClicked -> {
                toggleTagEditMode(action.chatResponseIndex)
            }

            is PopcornAction.RestartClicked -> {
                if (uiState.value.isIntroResponseInEditMode) return

                // Do not restart chat if there is an active tag element in edit mode
                if (uiState.value.popcornChat.any { (it as? PopcornResult.PopcornTags)?.isEditEnabled == true }) return

                restartChat(action.indexInPopcornChat)
            }

            is PopcornAction.ErrorMessageClicked -> {
                setEffect { PopcornEffect.NavigateBack }
            }
        }
    }

    /**
     * Drops every chat item after the tapped group, records the chosen tag, then continues the
     * chain from that point. For example, [content0, tags1, content2, tags3] with a new tag in
     * tags1 becomes [content0, tags1] before the next content and tags are appended.
     */
    private fun handleTagSelection(
        chatResponseIndex: Int,
        tagIndex: Int,
        tagContinuationContext: String,
        isEditedEnabledInTagGroup: Boolean
    ) {
        val updatedChat = getTrimmedChat(uiState.value.popcornChat, chatResponseIndex)

        // The item at chatResponseIndex is the tag group the caller checked, and trimming keeps
        // that index.
        val selectedTagElement =
            (updatedChat[chatResponseIndex] as PopcornResult.PopcornTags)
                .copy(selectedIndex = tagIndex)

        val updatedChatWithSelectedTag = updatedChat.mapIndexed { index, chatItem ->
            if (index == chatResponseIndex) {
                selectedTagElement
            } else {
                chatItem
            }
        }

        setState {
            copy(
                popcornChat = updatedChatWithSelectedTag
            )
        }

        errorCount = 0 // reset for new chat
        getContentRecommendationsAndStartNextTagFlow(
            context = selectedTagElement.context,
            continuationContext = tagContinuationContext
        )
        // The event reads the displayed tags at chatResponseIndex and the content just before it
        // from state.
        sendPopcornTagSelectEvent(
            chatIndex = chatResponseIndex,
            popcornTag = selectedTagElement,
            isEditedEnabledInTagGroup = isEditedEnabledInTagGroup
        )
    }

    /**
     * Turns on edit mode for one tag group and forces it off for every other group, or turns it
     * off for that group. It does nothing while the intro or any other group is in edit mode.
     */
    private fun toggleTagEditMode(chatResponseIndex: Int) {

        val shouldDisableEdit: Boolean =
            if (uiState.value.isIntroResponseInEditMode) {
                true
            } else {
                // The target group is removed first, so only the other items are checked for an
                // active edit flag.
                val updatedChatWithoutCurrentTag = uiState.value.popcornChat
                    .toMutableList()
                    .apply { removeAt(chatResponseIndex) }
                updatedChatWithoutCurrentTag.any { (it as? PopcornResult.PopcornTags)?.isEditEnabled == true }
            }
        val isTagEditModeEnabled =
            (uiState.value.popcornChat.getOrNull(chatResponseIndex) as? PopcornResult.PopcornTags)?.isEditEnabled
                ?: false

        // Do not process call if an intro or another tag element has active edit mode
        if (shouldDisableEdit) return

        val toggledEditState = !isTagEditModeEnabled
        setState {
            copy(
                popcornChat = popcornChat.mapIndexed { index, chatItem ->
                    if (chatItem is PopcornResult.PopcornTags) {
                        // Forcing all other groups to false keeps at most one tag group in edit
                        // mode.
                        chatItem.copy(isEditEnabled = if (index == chatResponseIndex) toggledEditState else false)
                    } else {
                        chatItem
                    }
                },
                isIntroResponseInEditMode = if (toggledEditState) false else uiState.value.isIntroResponseInEditMode
            )
        }
    }

    private fun startNewTopicsAnimation() {
        // The cancelled fetch will never clear isRequestInProgress, so it is reset in the state
        // below.
        aiResponseJob?.cancel()
        setState {
            copy(
                isRequestInProgress = false,
                showAllIntroResponses = true,
                isIntroResponseInEditMode = false,
                selectedIntroContinuationText = null,
                popcornChat = emptyList()
            )
        }

        sendNewTopicsEvent()
        // After this the intro choices show in full again with an empty chat, waiting for a new
        // intro selection.
        startNewTopicsTimer()
    }

    private fun startNewTopicsTimer() {
        // Runs outside aiResponseJob, so repeated taps start separate timers, each setting the
        // flag after 2000 ms.
        viewModelScope.runCoroutine({
            delay(2000)
            setState {
                copy(
                    wasIntroNewTopicsTimerReached = true
                )
            }
        }, errorHandler::onError)
    }

    /**
     * Empty context and continuation strings mark the opening call. The retry passes this method
     * itself, so each retry also restarts the intro timer.
     */
    internal fun getPopcornIntro() {
        startIntroTimer()
        aiResponseJob?.cancel()
        aiResponseJob = viewModelScope.runCoroutineJob({
            // Get intro response as first API call
            val response =
                getAiResponseUseCase(PopcornCallParams(context = "", continuationContext = ""))
            // A result that is not PopcornResult.Intro sets introResponse to null, but it is still
            // passed to handleBrazeSurvey.
            val introResponse = extractData(response)

            setState {
                copy(
                    isRequestInProgress = false,
                    introResponse = introResponse as? PopcornResult.Intro
                )
            }

            errorCount = 0 // reset error count for new chat

            handleBrazeSurvey(introResponse)
        }, errorHandler = { error -> checkForServerError(error, ::getPopcornIntro) })
    }

    private fun startIntroTimer() {
        viewModelScope.runCoroutine({
            delay(2000)
            setState {
                copy(wasIntroTimerReached = true)
            }
        }, errorHandler::onError)
    }

    /**
     * Starts the chat from the intro context and the chosen continuation text, using empty strings
     * for missing values. It replaces the whole chat with the first content item and then asks for
     * its tags.
     */
    internal fun getRecommendationsAfterIntro() {
        aiResponseJob?.cancel()
        setState {
            copy(
                isRequestInProgress = true
            )
        }

        aiResponseJob = viewModelScope.runCoroutineJob({
            // Get first content recommendations based on selected intro action item
            val contentRecommendationsResponse = getAiResponseUseCase(
                PopcornCallParams(
                    context = uiState.value.introResponse?.context ?: "",
                    continuationContext = uiState.value.selectedIntroContinuationText ?: ""
                )
            )
            val contentRecommendations =
                extractData(contentRecommendationsResponse) as PopcornResult.PopcornContent
            setState {
                copy(
                    popcornChat = listOf(
                        contentRecommendations
                    )
                )
            }

            errorCount = 0 // reset error count for new chat

            handleBrazeSurvey(contentRecommendations)

            // The context pair from this response is passed on, so the tag request continues from
            // this content. isRequestInProgress stays true until that request finishes.
            getTagsForStoryContent(
                contentRecommendations.context,
                contentRecommendations.continuationContext
            )

        }, errorHandler = { error ->
            setState { copy(isRequestInProgress = false) }
            checkForServerError(error, ::getRecommendationsAfterIntro)
        })
    }

    /**
     * Fetches the next tag group and appends it. The chain stops here and resumes only when the
     * user selects a tag. The retry lambda repeats the call with the same arguments.
     */
    private fun getTagsForStoryContent(context: String, continuationContext: String) {
        aiResponseJob?.cancel()
        setState { copy(isRequestInProgress = true) }
        aiResponseJob = viewModelScope.runCoroutineJob({
            // Get story tags for first & succeeding fork in the road
            val storyTagsResponse = getAiResponseUseCase(
                PopcornCallParams(
                    context = context,
                    continuationContext = continuationContext
                )
            )
            val storyTags = extractData(storyTagsResponse)

            // The result is appended without a cast, so any PopcornResult type can land in the
            // chat.
            setState {
                copy(
                    isRequestInProgress = false,
                    popcornChat = this.popcornChat + storyTags
                )
            }

            errorCount = 0 // reset error count for new chat

            handleBrazeSurvey(storyTags)
        }, errorHandler = { error ->
            setState { copy(isRequestInProgress = false) }
            checkForServerError(error) {
                getTagsForStoryContent(context, continuationContext)
            }
        })
    }

    /**
     * Fetches content for a selected tag, appends it to the trimmed chat, then chains into the tag
     * fetch. This keeps the chat alternating content and tags.
     */
    private fun getContentRecommendationsAndStartNextTagFlow(
        context: String,
        continuationContext: String
    ) {
        aiResponseJob?.cancel()
        setState { copy(isRequestInProgress = true) }

        aiResponseJob = viewModelScope.runCoroutineJob({
            // Get succeeding content recommendations
            val contentRecommendationsResponse = getAiResponseUseCase(
                params = PopcornCallParams(
                    context = context,
                    continuationContext = continuationContext
                )
            )
            val contentRecommendations =
                extractData(contentRecommendationsResponse) as PopcornResult.PopcornContent

            setState {
                copy(
                    popcornChat = this.popcornChat + contentRecommendations,
                )
            }

            errorCount = 0 // reset error count for new chat

            handleBrazeSurvey(contentRecommendations)

            // Call next story tags to continue loop
            getTagsForStoryContent(
                context = contentRecommendations.context,
                continuationContext = contentRecommendations.continuationContext
            )
        }, errorHandler = { error ->
            setState { copy(isRequestInProgress = false) }
            checkForServerError(error) {
                getContentRecommendationsAndStartNextTagFlow(
                    context,
                    continuationContext
                )
            }
        })
    }

    private fun restartChat(chatIndex: Int) {
        // Every field returns to its default, including the intro, the timer flags and the chat.
        // The intro fetch below cancels any running request.
        setState { PopcornState() }
        getPopcornIntro()
        // The layer is computed from the tapped index with the same halving rule as other events.
        sendPopcornStartOverEvent(chatIndex)
    }

    private fun sendPopcornScreenEvent() {
        trackEvent.enqueue(ViewInterfaceEvent(screen = EventScreen.POPCORN_PICKS))
    }

    private fun sendIntroSelectEvent(
        action: PopcornIntroAction,
        wasIntroEdited: Boolean
    ) {
        val listOfAllIntroActions = uiState.value.introResponse?.popcornIntroActions
            ?.map { actionItem ->
                "${actionItem.emoji}|${actionItem.text}"
            }.let {
                // Each entry has the form "emoji|text", joined with ";". Only the first five are
                // reported unless all intro responses are currently shown.
                if (uiState.value.showAllIntroResponses) it else it?.take(5)
            }
        trackEvent.enqueue(
            PopcornIntroSelection(
                displayedTopics = listOfAllIntroActions?.joinToString(";"),
                selectedTopic = "${action.emoji}|${action.text}",
                isEditAction = wasIntroEdited
            )
        )
    }

    private fun sendNewTopicsEvent() {
        // Always reports the first five intro actions, whatever is currently displayed. If there
        // is no intro, an empty string is reported.
        val top5Topics = uiState.value.introResponse?.popcornIntroActions
            ?.map { actionItem ->
                "${actionItem.emoji}|${actionItem.text}"
            }?.take(5)
        val top5TopicsString = (top5Topics ?: emptyList()).joinToString(";")
        trackEvent.enqueue(MoreTopicSelection(top5TopicsString))
    }

    private fun sendContentSelectEvent(
        playlistId: String,
        chatIndex: Int,
        contentIndex: Int
    ) {
        // The item at chatIndex is treated as the tapped content group, and its short names are
        // joined with ";" for the event.
        val contentList = uiState.value.popcornChat.getOrNull(chatIndex) as PopcornResult.PopcornContent
        trackEvent.enqueue(
            PopcornContentSelection(
                layer = calculateAnalyticsLayer(chatIndex),
                resourceId = playlistId,
                contentId = playlistId,
                selectedContentPosition = contentIndex,
                recommendedContent = contentList.popcornContentItems.joinToString(";") { it.shortName },
                recommendationsCount = contentList.popcornContentItems.size
            )
        )
    }

    private fun sendPopcornTagSelectEvent(
        chatIndex: Int,
        popcornTag: PopcornResult.PopcornTags,
        isEditedEnabledInTagGroup: Boolean
    ) {
        // Each tag is written as "emoji|text|description". The item before the tag group, at
        // chatIndex - 1, is taken as the content those tags follow.
        val currentTags =
            (uiState.value.popcornChat.getOrNull(chatIndex) as? PopcornResult.PopcornTags)?.actions?.map {
                "${it.emoji}|${it.text}|${it.description}"
            }
        val currentContext = uiState.value.popcornChat.getOrNull(chatIndex - 1) as? PopcornResult.PopcornContent
        // selectedTopicPosition below is 1-based: selectedIndex 2 is reported as position 3.
        val tagSelected = popcornTag.actions[popcornTag.selectedIndex ?: -1]
        trackEvent.enqueue(
            PopcornTagSelection(
                layer = calculateAnalyticsLayer(chatIndex),
                isEditAction = isEditedEnabledInTagGroup,
                recommendedContent = currentContext?.popcornContentItems?.joinToString(";") { it.shortName },
                displayedTopics = currentTags?.joinToString(";"),
                selectedTopic = "${tagSelected.emoji}|${tagSelected.text}|${tagSelected.description}",
                selectedTopicPosition = (popcornTag.selectedIndex ?: -1) + 1
            )
        )
    }

    private fun sendPopcornStartOverEvent(chatResponseIndex: Int) {
        trackEvent.enqueue(
            PopcornStartOver(
                layer = calculateAnalyticsLayer(chatResponseIndex)
            )
        )
    }

    /**
     * Calculates the layer level of the currently visible chat items.
     * @param chatIndex The zero-based index position of the latest visible chat item in 'popcornChat'.
     * @return The calculated layer number (an integer representing the layer), starting from 1.
     */
    private fun calculateAnalyticsLayer(chatIndex: Int): Int {
        /**
         * - Each layer consists of one PopcornContent element and one PopcornTag element.
         * - Indexing is 0-based; we add 1 to get a 1-based layer number.
         */
        return (chatIndex / 2) + 1
    }

    /**
     * Returns a trimmed copy of the given popcorn chat list, ensuring that it only contains elements
     * up to a specified point (`indexToKeepUntil`, inclusive). If `indexToKeepUntil` is set to
     * the last element of the list, introducing a new element (such as a newly selected Tag item), then
     * the function returns the given list as is.
     *
     * @param chatList The original list of popcorn chat items to be trimmed.
     * @param indexToKeepUntil The index specifying where the trimmed list should end
     */
    private fun getTrimmedChat(
        chatList: List<PopcornResult>,
        indexToKeepUntil: Int
    ): List<PopcornResult> {
        // Example: for a list of four items (lastIndex 3), index 1 keeps items 0..1. Index 3, a
        // negative index, or an index past the end returns the list unchanged.
        return if (indexToKeepUntil < chatList.lastIndex && indexToKeepUntil >= 0) {
            chatList.subList(0, indexToKeepUntil + 1)
        } else {
            chatList
        }
    }

    private fun checkForServerError(throwable: Throwable, retry: () -> Unit) {
        // Only HTTP 503 is retried. Rate-limit errors and all other errors are not retried.
        if ((throwable as? ApiError)?.httpResponseCode == 503) {
            incrementErrorCounter(retry)
        } else if (throwable is TooManyRequestsError) {
            handleRateLimitError(throwable)
        } else {
            errorHandler.onError(throwable)
        }
    }

    private fun incrementErrorCounter(retry: () -> Unit) {
        // Once the limit is reached, an error item is appended and no retry follows. errorCount
        // stays at the limit until a success resets it, so each later 503 appends an error item
        // right away.
        if (errorCount >= MAX_ERROR_COUNT) {
            setState {
                copy(
                    popcornChat = popcornChat + PopcornResult.PopcornError
                )
            }
        } else {
            errorCount++
            retry()
        }
    }

    private fun handleRateLimitError(rateLimitError: TooManyRequestsError) {
        viewModelScope.runCoroutine({
            // The toast is shown only when the error carries a non-blank message. The penalty is
            // saved either way.
            if (!rateLimitError.toastMessage.isNullOrBlank()) setEffect {
                PopcornEffect.DisplayToast(
                    rateLimitError.toastMessage.orEmpty()
                )
            }
            // The penalty timestamp is now plus the recover time in seconds. For example, 30 gives
            // now + 30000 ms; a null recover time stores the current time.
            popcornAiDataStore.savePopcornAiRateLimitTimestampPenalty(
                System.currentTimeMillis() + (rateLimitError.rateLimitRecoverTime
                    ?: 0L).toMilliseconds()
            )
        }, errorHandler::onError)
    }

    private fun handleBrazeSurvey(result: PopcornResult) {
        // Only these four result types carry the flag. Any other result, such as PopcornError,
        // never triggers the survey.
        val showSurvey = when (result) {
            is PopcornResult.Intro -> result.showSurvey
            is PopcornResult.PopcornContent -> result.showSurvey
            is PopcornResult.PopcornEnd -> result.showSurvey
            is PopcornResult.PopcornTags -> result.showSurvey
            else -> false
        }
        // Only the first result with showSurvey set emits the effect. Later ones are ignored for
        // the rest of this ViewModel.
        if (!wasBrazeSurveyAlreadyShown && showSurvey) {
            setEffect { PopcornEffect.TriggerBrazeSurvey }
            wasBrazeSurveyAlreadyShown = true
        }
    }

    internal fun Long.toMilliseconds(): Long {
        // Treats the receiver as seconds. For example, 45 becomes 45000.
        return this * 1000
    }
}
