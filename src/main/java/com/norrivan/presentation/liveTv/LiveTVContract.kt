package com.norrivan.presentation.liveTV

import kotlinx.coroutines.flow.StateFlow

/**
 * The older live TV screen's view model type, as its bindings use it (fragment_live_tv,
 * live_tv_item): the skeleton flag, a row click and the play button of a row.
 */
interface LiveTVContract {
    interface ViewModel {
        val shouldShowSkeletonLoading: StateFlow<Boolean>
        fun onItemClicked(channel: LiveTvItemViewModel?)
        fun playChannel(playlistId: String)
    }
}
