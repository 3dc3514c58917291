/*
 * Declares the state, actions and one-shot effects passed between the collection details screen
 * and its view model. The screen sends actions, and the view model updates state and emits
 * navigation effects.
 */
package com.norrivan.presentation.collection

import androidx.paging.PagingData

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

interface CollectionDetailsContract {
    /**
     * The defaults describe a screen that has not loaded yet: an empty paging stream and isLoading
     * true until the view model supplies the pager.
     */
    data class CollectionDetailsState(
        val collectionItems: Flow<PagingData<CollectionItem>> = MutableStateFlow(PagingData.empty()),
        val isLoading: Boolean = true,
        val title: String = ""
    ) : UiState


    sealed class CollectionDetailsAction : ViewAction {
        data class ItemClicked(val collectionItem: CollectionItem) : CollectionDetailsAction()
        data class SetTitle(val title: String?) : CollectionDetailsAction()
    }

    sealed class CollectionDetailsEffect : ViewSideEffect {
        data class NavigateToCollectionItemDetails(val collectionItem: CollectionItem) : CollectionDetailsEffect()
        data class NavigateToBrowser(val url: String) : CollectionDetailsEffect()
    }

}
