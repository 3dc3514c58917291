/*
 * Drives the collection details screen. On creation it attaches a cached paging stream for the
 * given collection id, and it turns item clicks into navigation effects and title actions into
 * state.
 */
package com.norrivan.presentation.collection

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.collection.CollectionDetailsContract.CollectionDetailsAction
import com.norrivan.presentation.collection.CollectionDetailsContract.CollectionDetailsEffect
import com.norrivan.presentation.collection.CollectionDetailsContract.CollectionDetailsState
import com.norrivan.presentationcommon.builders.BaseViewModel

import kotlinx.coroutines.flow.Flow

class CollectionDetailsViewModel(
    private val collectionId: String, private val collectionPagerFlow: CollectionPagerFlow
) : BaseViewModel<CollectionDetailsAction, CollectionDetailsState, CollectionDetailsEffect>() {
    init {
        // With an empty id no pager is built, so the state keeps its defaults: empty items and
        // isLoading still true.
        if (collectionId.isNotEmpty()) {
            setState { copy(collectionItems = getCollectionItems(), isLoading = false) }
        }
    }

    override fun setInitialState() = CollectionDetailsState()

    override fun handleViewAction(action: CollectionDetailsAction) {
        when (action) {
            is CollectionDetailsAction.ItemClicked -> {
                setEffect {
                    CollectionDetailsEffect.NavigateToCollectionItemDetails(
                        action.collectionItem
                    )
                }
            }

            is CollectionDetailsAction.SetTitle -> {
                // A null title is stored as an empty string.
                setState { copy(title = action.title.orEmpty()) }
            }
        }
    }

    private fun getCollectionItems(): Flow<PagingData<CollectionItem>> {
        // cachedIn keeps loaded pages in viewModelScope, so collectors that subscribe again while
        // the view model lives reuse those pages instead of reloading them.
        return collectionPagerFlow.buildPagerFlow(CollectionPagerFlow.Params(collectionId)).cachedIn(viewModelScope)
    }
}
