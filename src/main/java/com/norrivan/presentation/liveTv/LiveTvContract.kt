/*
 * Groups the live TV screen's incoming user and lifecycle actions, the state it renders, and its
 * one-time navigation outputs as nested types. Each type implements the shared ViewAction, UiState
 * and ViewSideEffect base types.
 */
package com.norrivan.presentation.liveTv

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface LiveTvContract {
    companion object {
        const val MIN_REFRESH_TIME = 30L
    }

    sealed class LiveTvAction : ViewAction {
        /**
         * Carries the same id and type pair that NavigateToDetails needs, so a click can be
         * forwarded as a navigation effect.
         */
        data class OnItemClicked(val nowPlayingMediaId: String, val type: CollectionItemType) :
            LiveTvAction()

        data class PlayChannel(val playlistId: String) : LiveTvAction()
        data class MsoClicked(val url: String) : LiveTvAction()
        data object OnResume : LiveTvAction()
        data object OnPause : LiveTvAction()

        data object SettingsClicked : LiveTvAction()
    }

    /**
     * With the defaults, a new state shows loading, has no channels and no user, and treats the
     * network as unavailable.
     */
    data class LiveTvState(
        val channels: List<ChannelItem> = emptyList(),
        val hasUser: Boolean = false,
        val networkStatus: NetworkStatus = NetworkStatus.UNAVAILABLE,
        val shouldRedirectToDownloads: Boolean = false,
        val entitled: Boolean = false,
        val ageRestricted: Boolean = false,
        val isLoading: Boolean = true
    ) : UiState

    /**
     * Effects are one-time navigation requests, kept separate from LiveTvState.
     */
    sealed class LiveTvEffect : ViewSideEffect {
        data class NavigateToDetails(val id: String, val type: CollectionItemType) : LiveTvEffect()
        data class NavigateToBrowser(val url: String) : LiveTvEffect()

        data object NavigateToSettings : LiveTvEffect()
    }
}
