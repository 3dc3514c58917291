package com.norrivan.presentation.liveTV

import com.norrivan.presentation.core.PlayContract
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The older live TV screen's view model type, as LiveTVFragment and its bindings use it (fragment_live_tv,
 * live_tv_item): the skeleton flag, the channel rows, a row click (the title to open) and the play button of a row.
 */
interface LiveTVContract {
    interface ViewModel : PlayContract.ViewModel {
        val shouldShowSkeletonLoading: StateFlow<Boolean>
        val navigateToDetails: Flow<String>
        val channels: Flow<List<LiveTvItemViewModel>>
        fun sendScreenEvent()
        fun onItemClicked(channel: LiveTvItemViewModel?)
        fun playChannel(playlistId: String)
    }
}
