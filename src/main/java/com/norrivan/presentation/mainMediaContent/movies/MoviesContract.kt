/*
 * Defines the movies screen contract as three groups of types: MoviesState holds the UI state,
 * MoviesAction lists the events the UI can send, and MoviesEffect lists the navigation targets.
 * Actions carry only the data tied to the event, such as a clicked item with its index or a
 * selected menu action. Effects carry an id or a URL for the destination. All state fields are
 * read-only vals.
 */
package com.norrivan.presentation.mainMediaContent.movies

import androidx.paging.PagingData
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.pages.MoviesPageCollection
import com.norrivan.presentationcommon.hardPress.HardPressAvailableActions
import com.norrivan.presentationcommon.hardPress.HardPressMenuData
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow

interface MoviesContract {

    /**
     * The defaults describe the state before anything has loaded: no collections, isLoading true,
     * wasInitialized and hasLoadFailed false, network UNAVAILABLE, and the hard-press menu and
     * downloads redirect off. Paged items are held as a separate Flow for each String key, so each
     * stream can be collected on its own.
     */
    data class MoviesState(
        val moviesCollections: List<MoviesPageCollection> = emptyList(),
        val moviesCollectionItems: Map<String, Flow<PagingData<MediaContentItem>>> = mapOf(),
        val isScreenInForeground: Boolean = false,
        val playheads: Map<String, List<Playhead>> = mapOf(),
        val showHardPressMenu: Boolean = false,
        val hardPressMenuData: HardPressMenuData = HardPressMenuData(),
        val networkStatus: NetworkStatus = NetworkStatus.UNAVAILABLE,
        val shouldRedirectToDownloads: Boolean = false,
        val wasInitialized: Boolean = false,
        val isLoading: Boolean = true,
        val hasLoadFailed: Boolean = false,
    ) : UiState

    //UI
    sealed class MoviesAction : ViewAction {

        data object OnPause : MoviesAction()
        data object OnResume : MoviesAction()
        data class MsoClicked(val msoUrl: String) : MoviesAction()


        data object SettingsClicked : MoviesAction()

        /**
         * Carries a shortName together with the playlist ids it refers to.
         */
        data class ProgressItemsLoaded(
            val shortName: String,
            val playlistIds: List<String>,
        ) : MoviesAction()

        //HardPress menu
        data class ItemLongClicked(
            val item: MediaContentCollectionItem,
            val index: Int,
        ) :
            MoviesAction()

        data class HardPressMenuOptionClicked(val actionType: HardPressAvailableActions) :
            MoviesAction()

        data object CloseHardPressMenu : MoviesAction()
        data object OnDestroy : MoviesAction()

        /**
         * Unlike ItemLongClicked, this also carries the shortName and displayType strings next to
         * the item and its index.
         */
        data class ItemClicked(
            val item: MediaContentCollectionItem,
            val index: Int,
            val shortName: String,
            val displayType: String,
        ) : MoviesAction()


    }

    sealed class MoviesEffect : ViewSideEffect {
        data object NavigateToSettings : MoviesEffect()

        /**
         * playlistId and playOnInit have defaults, so a plain navigation needs only the id.
         * NavigateToSeriesDetails below has the same shape.
         */
        data class NavigateToMovieDetails(
            val id: String,
            val playlistId: String = "",
            val playOnInit: Boolean = false,
        ) :
            MoviesEffect()

        data class NavigateToSeriesDetails(
            val id: String,
            val playlistId: String = "",
            val playOnInit: Boolean = false,
        ) :
            MoviesEffect()

        data class NavigateToCollectionDetails(val id: String) :
            MoviesEffect()

        data class NavigateToBrowser(val url: String) : MoviesEffect()
    }
}
