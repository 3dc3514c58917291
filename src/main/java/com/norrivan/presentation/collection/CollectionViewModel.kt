/*
 * Backs one collection screen. On creation it starts two coroutines in viewModelScope through
 * runCoroutine, each with errorHandler.onError as the error handler. The first forwards paged
 * items from CollectionPagerFlow into a replaying shared flow. The second loads the collection's
 * title through GetCollection. The title stays empty until that request completes.
 */
package com.norrivan.presentation.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetCollection
import com.norrivan.domain.useCase.GetCollectionParams
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

internal class CollectionViewModel(
    private val collectionId: String,
    private val getCollections: GetCollection,
    private val collectionPagerFlow: CollectionPagerFlow,
    private val errorHandler: ErrorHandler
) : ViewModel(), CollectionContract.ViewModel {

    /**
     * A replay of one gives a late subscriber the latest PagingData at once.
     */
    override val collectionItems: MutableSharedFlow<PagingData<CollectionItem>> =
        MutableSharedFlow(NUMBER_OF_REPLAYS)
    override val collectionTitle = MutableStateFlow("")

    init {
        // Both flows are declared above this block, so they are already initialized when these
        // coroutines start. Moving the init block above them would leave them null here.
        collectCollectionItems()
        setCollectionTitle()
    }

    private fun collectCollectionItems() {
        viewModelScope.runCoroutine(
            block = {
                buildCollectionItemsFlow().collect { collectionItems.emit(it) }
            },
            errorHandler = errorHandler::onError
        )
    }

    private fun buildCollectionItemsFlow(): Flow<PagingData<CollectionItem>> =
        collectionPagerFlow.buildPagerFlow(CollectionPagerFlow.Params(collectionId))
            .cachedIn(viewModelScope)

    private fun setCollectionTitle() {
        viewModelScope.runCoroutine(
            block = {
                collectionTitle.value = getCollections(
                    GetCollectionParams(
                        identifier = collectionId,
                        page = FIRST_PAGE,
                        pageSize = ONE_ITEM
                    )
                ).extractData().title
            },
            errorHandler = errorHandler::onError
        )
    }

    companion object {
        private const val ONE_ITEM = 1
        private const val FIRST_PAGE = 1
        private const val NUMBER_OF_REPLAYS = 1
    }
}
