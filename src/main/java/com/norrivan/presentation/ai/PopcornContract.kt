/*
 * Describes the AI chat screen's contract: one immutable PopcornState snapshot, the PopcornAction
 * inputs it reacts to, and the one-shot PopcornEffect outputs. State holds the request flag, the
 * intro response and how it is being edited, the chat list, two timer flags and an optional scroll
 * position. Actions carry indices and ids instead of whole objects.
 */
package com.norrivan.presentation.ai

import com.norrivan.domain.model.popcorn.PopcornIntroAction
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface PopcornContract {
    /**
     * Every field has a default, so PopcornState() is an idle screen: no request, no intro, an
     * empty chat, unreached timers and a null scroll position meaning none was recorded.
     */
    data class PopcornState(
        val isRequestInProgress: Boolean = false,
        val introResponse: PopcornResult.Intro? = null,
        val isIntroResponseInEditMode: Boolean = false,
        val selectedIntroContinuationText: String? = null,
        val showAllIntroResponses: Boolean = false,
        val popcornChat: List<PopcornResult> = emptyList(),
        val wasIntroTimerReached: Boolean = false,
        val wasIntroNewTopicsTimerReached: Boolean = false,
        val screenCurrentScrollState: Int? = null
    ) : UiState

    sealed class PopcornAction : ViewAction {

        data class OnIntroItemClicked(
            val action: PopcornIntroAction
        ) : PopcornAction()

        data object EditIntroResponseClicked : PopcornAction()
        data object NewTopicsClicked : PopcornAction()
        data object ErrorMessageClicked : PopcornAction()
        /**
         * The content type arrives as a raw String. The click carries scrollState, which matches
         * the type of the state's screenCurrentScrollState.
         */
        data class OnContentClicked(
            val type: String,
            val contentId: String,
            val playlistId: String,
            val indexInContentList: Int,
            val chatLayerNumber: Int,
            val scrollState: Int
        ) : PopcornAction()

        /**
         * indexInPopcornChat is a position in popcornChat, so it is only valid while that list is
         * unchanged.
         */
        data class RestartClicked(
            val indexInPopcornChat: Int
        ) : PopcornAction()

        data class OnTagClicked(
            val chatResponseIndex: Int,
            val tagIndex: Int,
            val tagContinuationContext: String
        ) : PopcornAction()

        data class OnTagEditClicked(
            val chatResponseIndex: Int
        ) : PopcornAction()

        data object OnResume : PopcornAction()
    }

    /**
     * Effects are not part of PopcornState. Navigation effects carry only an id string.
     */
    sealed class PopcornEffect : ViewSideEffect {

        data class NavigateToMovieDetails(
            val movieId: String
        ) : PopcornEffect()

        data class NavigateToSeriesDetails(
            val seriesId: String
        ) : PopcornEffect()

        data object NavigateBack : PopcornEffect()

        data class DisplayToast(
            val toastMessage: String
        ) : PopcornEffect()

        data object TriggerBrazeSurvey : PopcornEffect()
    }
}
