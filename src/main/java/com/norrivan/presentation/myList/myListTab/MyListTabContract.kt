/*
 * Defines the contract for the my-list tab: one immutable state, a navigation effect and the user
 * actions it handles. The state holds the paged item stream next to dialog, network and
 * download-redirect flags, defaulting to no stream, dialog hidden, network unavailable and no
 * redirect.
 */
package com.norrivan.presentation.myList.myListTab

import androidx.paging.PagingData
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect
import kotlinx.coroutines.flow.Flow

interface MyListTabContract {
    /**
     * Items stays null until a paged stream is assigned.
     */
    data class MyListTabState(
        val items: Flow<PagingData<MyListCollectionItem>>? = null,
        val showRemoveAllDialog: Boolean = false,
        val networkStatus: NetworkStatus = NetworkStatus.UNAVAILABLE,
        val shouldRedirectToDownloads: Boolean = false
    ) : UiState

    sealed class MyListTabEffect : ViewSideEffect {
        /**
         * The only effect, carrying the item to open.
         */
        data class NavigateToDetails(val item: MyListCollectionItem) : MyListTabEffect()
    }

    sealed class MyListTabAction : ViewAction {
        data object DialogDismissed : MyListTabAction()
        data object RemoveAllClicked : MyListTabAction()
        data object RemoveAllConfirmed : MyListTabAction()

        /**
         * Carries the item's position in the list as well as the item.
         */
        data class ItemClicked(
            val item: MyListCollectionItem, val position: Int
        ) : MyListTabAction()

        data object Refresh : MyListTabAction()
    }
}
