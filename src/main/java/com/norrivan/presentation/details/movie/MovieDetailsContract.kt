/*
 * Defines the movie details screen's contract as three nested types under one interface.
 * MovieDetailsAction describes what the user did, MovieDetailsState holds what the screen renders,
 * and MovieDetailsEffect carries one-off navigation, toasts and browser launches that stay outside
 * state. All state fields are val, so every update produces a new copy.
 */
package com.norrivan.presentation.details.movie

import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.Person
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.domain.model.WidgetItem
import com.norrivan.domain.model.movie.Movie
import com.norrivan.domain.model.movie.emptyMovie
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentation.details.common.WatchProgressData
import com.norrivan.presentation.details.components.DetailsTabs
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface MovieDetailsContract {
    /**
     * Every field has a default, so MovieDetailsState() is a valid starting value. Both loading
     * flags start true, and the download starts as READY_TO_DOWNLOAD with progress 0.
     * currentSelectedTabIndex is a position in tabs, so with the default list 0 means
     * MORE_LIKE_THIS and 1 means CAST_AND_CREW.
     */
    data class MovieDetailsState(
        val moviePlayhead: MoviePlayhead? = null,
        val movie: Movie = emptyMovie(),
        val movieId: String = "",
        val isLoading: Boolean = true,
        val isMoreLikeThisLoading: Boolean = true,
        val downloadStatus: DownloadStatus = DownloadStatus.READY_TO_DOWNLOAD,
        val downloadProgress: Int = 0,
        val currentSelectedTabIndex: Int = 0,
        val tabs: List<DetailsTabs> = listOf(DetailsTabs.MORE_LIKE_THIS, DetailsTabs.CAST_AND_CREW),
        val moreLikeThisItems: List<RecommendationItem> = listOf(),
        val showNetworkConflictDialog: Boolean = false,
        val watchProgress: WatchProgressData? = null,
        val widget: WidgetItem? = null,
        val mediaTitle: String = "",
        val canPurchaseSubscription: Boolean = false,
        val isMediaTitleDisplayed: Boolean = false
    ) : UiState

    /**
     * The two data objects carry no payload. Each data class carries only the id, name, message or
     * url its handler needs.
     */
    sealed class MovieDetailsEffect : ViewSideEffect {
        data class NavigateToMovie(val id: String) : MovieDetailsEffect()
        data class NavigateToCollectionDetails(val collectionId: String) : MovieDetailsEffect()
        data class NavigateToSeries(val id: String) : MovieDetailsEffect()
        data class NavigateToSearch(val personName: String) : MovieDetailsEffect()
        data class DisplayToast(val message: String) : MovieDetailsEffect()

        data class NavigateToBrowser(val url: String) : MovieDetailsEffect()

        data object NavigateToLogin : MovieDetailsEffect()

        data object NavigateToStartupActivity : MovieDetailsEffect()

    }

    /**
     * Because the class is sealed, a when over MovieDetailsAction can be exhaustive without an
     * else branch.
     */
    sealed class MovieDetailsAction : ViewAction {
        data object OnResumeMovieDetailsTab : MovieDetailsAction()
        data class DetailsScreenLoaded(val title: String) : MovieDetailsAction()

        /**
         * The caller samples the connection type at click time and passes it in as
         * isUserUsingWifi.
         */
        data class DownloadActionClicked(val isUserUsingWifi: Boolean) : MovieDetailsAction()

        /**
         * These three actions are the answers to the dialog controlled by
         * showNetworkConflictDialog in state.
         */
        data object OnNetworkConflictDialogAddToQueueClicked : MovieDetailsAction()
        data object OnNetworkConflictDialogProceedClicked : MovieDetailsAction()
        data object DismissNetworkConflictDialog : MovieDetailsAction()

        data class PersonClicked(val person: Person) : MovieDetailsAction()
        /**
         * Both the primary and secondary action parameters are nullable, so a handler must accept
         * a click that carries no action.
         */
        data class PrimaryActionClicked(val action: MediaActionInterface.MediaPlayFlowAction?) :
            MovieDetailsAction()

        data class SecondaryActionClicked(val action: MediaActionInterface?) : MovieDetailsAction()
        data class MsoClicked(val msoUrl: String) : MovieDetailsAction()

        /**
         * isEndOfScreenReached defaults to false, so ScreenScrolled() reports a scroll that has
         * not reached the end.
         */
        data class ScreenScrolled(val isEndOfScreenReached: Boolean = false) : MovieDetailsAction()

        data class TabSelected(val selectedTabIndex: Int) : MovieDetailsAction()

        data class MoreLikeThisItemClicked(
            val recommendationItem: RecommendationItem,
            val position: Int
        ) :
            MovieDetailsAction()

        /**
         * Pause and resume name the download by its downloadId string, not by the movie.
         */
        data class PauseDownload(val downloadId: String) : MovieDetailsAction()
        data class ResumeDownload(val downloadId: String) : MovieDetailsAction()

        data object LogInActionClicked : MovieDetailsAction()

        data object BannerWidgetButtonClicked : MovieDetailsAction()
    }

}
