/*
 * Groups the types exchanged by the series details screen: one immutable state snapshot, one-shot
 * side effects, and user or lifecycle actions. SeriesDetailsState implements UiState,
 * SeriesDetailsEffect implements ViewSideEffect and SeriesDetailsAction implements ViewAction, so
 * each fits the shared builders in presentationcommon. The nested types only carry data and
 * declare no behavior. EpisodeDownloadStatus is the element type of the state's
 * episodesDownloadStatus list.
 */
package com.norrivan.presentation.details.series

import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.domain.model.SeriesPlayhead
import com.norrivan.domain.model.WidgetItem
import com.norrivan.domain.model.series.DetailsExtrasItem
import com.norrivan.domain.model.series.Episode
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.model.series.Series
import com.norrivan.domain.model.series.emptySeries
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentation.details.common.WatchProgressData
import com.norrivan.presentation.details.components.DetailsTabs
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface SeriesDetailsContract {

    /**
     * Every field has a default, so SeriesDetailsState() is a valid first snapshot: isLoading
     * starts true, and the index fields start null, meaning nothing is selected yet. With the
     * default tabs list, currentSelectedTabIndex 0 selects EPISODES and 2 selects DETAILS_EXTRAS.
     * Because copy() is shallow, the episodes MutableMap is the same instance in every copied
     * snapshot, so mutating it in place changes all of them.
     */
    data class SeriesDetailsState(
        val series: Series = emptySeries(),
        val seriesPlayhead: SeriesPlayhead? = null,
        val seasons: List<Season> = listOf(),
        val extrasSeasons: List<Season> = listOf(),
        val currentSelectedSeasonExtras: List<DetailsExtrasItem> = emptyList(),
        val currentSelectedSeasonExtrasId: String = "",
        val currentSelectedSeasonsExtrasIndex: Int? = null,
        val episodes: MutableMap<String, List<Episode>> = mutableMapOf(),
        val episodesDownloadStatus: List<EpisodeDownloadStatus> = listOf(),
        val episodesPlayheads: List<MoviePlayhead> = listOf(),
        val episodesExpandState: List<Boolean> = listOf(),
        val areEpisodesLoading: Boolean = false,
        val moreLikeThisItems: List<RecommendationItem> = listOf(),
        val moreLikeThisItemsLoaded: Boolean = false,
        val msoUrl: String = "",
        val hasEntitledUser: Boolean = false,
        val canPurchaseSubscription: Boolean = false,
        val selectedSeasonId: String = "",
        val selectedSeasonIndex: Int? = null,
        val showSeasonsDialog: Boolean = false,
        val showSeasonsExtrasDialog: Boolean = false,
        val tabs: List<DetailsTabs> = listOf(
            DetailsTabs.EPISODES,
            DetailsTabs.MORE_LIKE_THIS,
            DetailsTabs.DETAILS_EXTRAS,
            DetailsTabs.CAST_AND_CREW
        ),
        val currentSelectedTabIndex: Int = 0,
        val showNetworkConflictDialog: Boolean = false,
        val widget: WidgetItem? = null,
        val isLoading: Boolean = true,
        val watchProgress: WatchProgressData? = null,
        val mediaTitle: String = "",
        val isMediaTitleDisplayed: Boolean = false
    ) : UiState

    /**
     * Sealed, so a when over these effects can be exhaustive and needs updating whenever a
     * subclass is added. Effects with no payload are data objects, so every use shares one
     * instance.
     */
    sealed class SeriesDetailsEffect : ViewSideEffect {
        /**
         * Carries a playlistId as well as the content id, as NavigateToSeriesDetails does, while
         * NavigateToCollectionDetails passes only an id.
         */
        data class NavigateToMovieDetails(val id: String, val playlistId: String) :
            SeriesDetailsEffect()

        data class NavigateToSeriesDetails(val id: String, val playlistId: String) :
            SeriesDetailsEffect()

        data class NavigateToCollectionDetails(val id: String) :
            SeriesDetailsEffect()

        data class NavigateToSearchResultActivity(val personName: String) : SeriesDetailsEffect()

        data object NavigateToLogin : SeriesDetailsEffect()

        data object NavigateToStartupActivity : SeriesDetailsEffect()

        data class DisplayToast(val message: String) : SeriesDetailsEffect()

        data class NavigateToBrowser(val url: String) : SeriesDetailsEffect()
    }

    /**
     * Sealed set of inputs covering taps, dialog dismissals, scrolling, lifecycle resumes and
     * download control, so handlers can match every case exhaustively.
     */
    sealed class SeriesDetailsAction : ViewAction {
        data class EpisodeClicked(val playlistId: String) : SeriesDetailsAction()
        data class EpisodeDownloadClicked(val episode: Episode, val isUserUsingWifi: Boolean) :
            SeriesDetailsAction()

        /**
         * Carries both the id and the list position, matching the state's paired selectedSeasonId
         * and selectedSeasonIndex fields.
         */
        data class SeasonClicked(val seasonId: String, val index: Int) : SeriesDetailsAction()
        data object EpisodesSeasonTextClicked : SeriesDetailsAction()
        data object ExtrasSeasonTextClicked : SeriesDetailsAction()
        data object OnEpisodesSeasonsDialogDismissed : SeriesDetailsAction()
        data object OnExtrasSeasonDialogDismissed : SeriesDetailsAction()
        /**
         * Defaults to false, so ScreenScrolled() reports a scroll that has not reached the end.
         */
        data class ScreenScrolled(val isEndOfScreenReached: Boolean = false) : SeriesDetailsAction()
        /**
         * Takes the narrower nullable MediaPlayFlowAction, whereas SecondaryActionClicked accepts
         * any nullable MediaActionInterface.
         */
        data class PrimaryActionClicked(val action: MediaActionInterface.MediaPlayFlowAction?) :
            SeriesDetailsAction()

        data class MsoClicked(val msoUrl: String) : SeriesDetailsAction()
        data object LogInActionClicked : SeriesDetailsAction()
        data object OnResumeSeriesDetailsScreen : SeriesDetailsAction()
        data object OnResumeSeriesDetailsTab : SeriesDetailsAction()
        data class DetailsScreenLoaded(val title: String) : SeriesDetailsAction()
        data class PersonItemClicked(val name: String) : SeriesDetailsAction()
        data class MoreLikeThisItemClicked(
            val moreLikeThisItem: RecommendationItem,
            val position: Int
        ) : SeriesDetailsAction()

        /**
         * The Int downloadId has the same type as EpisodeDownloadStatus.episodeMovieId.
         */
        data class ResumeDownload(val downloadId: Int) : SeriesDetailsAction()
        data class PauseDownload(val downloadId: Int) : SeriesDetailsAction()
        data object OnNetworkConflictDialogProceedClicked : SeriesDetailsAction()
        data object OnNetworkConflictDialogAddToQueueClicked : SeriesDetailsAction()
        data object DismissNetworkConflictDialog : SeriesDetailsAction()
        data class SecondaryActionClicked(val action: MediaActionInterface?) :
            SeriesDetailsAction()

        data object BannerWidgetButtonClicked : SeriesDetailsAction()
        /**
         * tabIndex is a position in the state's tabs list; with the default tabs, 1 is
         * MORE_LIKE_THIS.
         */
        data class OnTabSelected(val tabIndex: Int) : SeriesDetailsAction()
        data class EpisodeCardClicked(val index: Int) : SeriesDetailsAction()
        /**
         * Mirrors SeasonClicked for the extras picker, pairing with currentSelectedSeasonExtrasId
         * and currentSelectedSeasonsExtrasIndex in the state.
         */
        data class SeasonExtrasClicked(val seasonId: String, val index: Int) : SeriesDetailsAction()
        data class DetailsExtrasClicked(val id: String) : SeriesDetailsAction()
    }

    /**
     * Per-episode download entry keyed by an Int id; downloadProgress defaults to 0 when no
     * progress value is supplied.
     */
    data class EpisodeDownloadStatus(
        val episodeMovieId: Int,
        val downloadStatus: DownloadStatus,
        val downloadProgress: Int = 0
    )
}
