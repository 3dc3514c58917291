/*
 * Declares, as nested types of one interface, the state, actions and side effects of a downloads
 * list: DownloadsState implements UiState, DownloadsAction subtypes implement ViewAction, and
 * DownloadsEffect subtypes implement ViewSideEffect. Every type is an immutable data class or data
 * object, so updates are made by copying.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface DownloadsContract {

    /**
     * Every field has a default, so DownloadsState() is a complete start value; both connectivity
     * flags start true, while currentSelectedSeries and removeItemIndex start null rather than
     * empty or zero.
     */
    data class DownloadsState(
        val items: Map<String, DownloadItem> = emptyMap(),
        val isConnectedToInternet: Boolean = true,
        val currentSelectedSeries: Map<Int?, List<DownloadEpisodeItemViewModel>>? = null,
        val showRemoveAllEpisodesDialog: Boolean = false,
        val showRemoveAllItemsDialog: Boolean = false,
        val resumeWatchingDialog: ResumeContentWatching = ResumeContentWatching(),
        val removeItemIndex: Int? = null,
        val hasInternetConnection: Boolean = true
    ) : UiState

    /**
     * Data-object subtypes carry nothing; data-class subtypes carry the item, download id or
     * series id the action concerns.
     */
    sealed class DownloadsAction() : ViewAction {
        data object OnResume : DownloadsAction()
        data object DismissEpisodesTab : DownloadsAction()
        data object RemoveAllEpisodesClicked : DownloadsAction()
        data object RemoveAllEpisodesConfirmed : DownloadsAction()
        data object DismissRemoveAllEpisodesDialog : DownloadsAction()
        data object RemoveAllItemsClicked : DownloadsAction()
        data object RemoveAllConfirmed : DownloadsAction()
        data object RemoveAllDialogDismissed : DownloadsAction()
        data object DismissRemoveAllItemsDialog : DownloadsAction()
        data object DismissResumeWatchingDialog : DownloadsAction()

        data class PlayClicked(val downloadItemViewModel: DownloadItemViewModel) : DownloadsAction()

        /**
         * Inside DownloadsAction this name shadows the imported PlayContent, so code there must
         * qualify the domain type; NavigateToPlayer sits outside DownloadsAction and still
         * resolves to the import.
         */
        data class PlayContent(
            val downloadItemViewModel: DownloadItemViewModel,
            val shouldResume: Boolean
        ) : DownloadsAction()

        data class RemoveItem(val downloadItemViewModel: DownloadItemViewModel) : DownloadsAction()
        data class RenewLicenseClicked(val downloadItemViewModel: DownloadItemViewModel) :
            DownloadsAction()

        data class PauseDownload(val downloadId: String) : DownloadsAction()
        data class ResumeDownload(val downloadId: String) : DownloadsAction()
        data class SeriesClicked(val seriesId: String) : DownloadsAction()
        data class DownloadPoster(
            val seriesId: String,
            val episodeId: String,
            val seriesTitle: String
        ) : DownloadsAction()
    }

    sealed class DownloadsEffect : ViewSideEffect {
        data class NavigateToPlayer(val playContent: PlayContent) : DownloadsEffect()
        /**
         * Carries an Int id, not text.
         */
        data class ShowToast(val stringId: Int) : DownloadsEffect()
    }

    /**
     * Its defaults, a null item and a time of 0L, are the value DownloadsState starts with.
     */
    data class ResumeContentWatching(
        val downloadItemViewModel: DownloadItemViewModel? = null,
        val resumeWatchingTime: Long = 0L,
        val resumeDisplayTimeStamp: String = ""
    )
}
