/*
 * Drives a my-list tab: view actions become state changes, navigation effects and analytics
 * events, and the screen's paged items come from a pager flow merged with local edits. Each
 * refresh builds a new pager flow cached in viewModelScope, clears modificationEvents and stores
 * the flow in state. Removing everything appends an event to modificationEvents, so the combined
 * flow emits empty data at once without reloading. Network status is collected from construction:
 * each status other than AVAILABLE checks for downloads, and AVAILABLE triggers a delayed refresh.
 */
package com.norrivan.presentation.myList.myListTab

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType
import com.norrivan.domain.analytics.events.SelectContentEvent
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.useCase.GetDownloads
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.RemoveFromMyListParams
import com.norrivan.presentation.core.PagingDataEvent
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull

class MyListTabViewModel(
    private val queuePagerFlow: QueuePagerFlow,
    private val removeFromMyList: RemoveFromMyList,
    private val trackEvent: TrackEvent,
    private val networkStatusTracker: NetworkStatusTracker,
    private val getDownloads: GetDownloads,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<MyListTabContract.MyListTabAction, MyListTabContract.MyListTabState, MyListTabContract.MyListTabEffect>() {

    /**
     * Local edits replayed over every PagingData the pager emits; cleared on each refresh so new
     * data shows unmodified.
     */
    private val modificationEvents = MutableStateFlow<List<PagingDataEvent>>(emptyList())

    init {
        // Starts network collection during construction, so the first AVAILABLE status also
        // performs the first load.
        getNetworkStatus()
    }

    override fun setInitialState(): MyListTabContract.MyListTabState {
        return MyListTabContract.MyListTabState()
    }

    override fun handleViewAction(action: MyListTabContract.MyListTabAction) {
        when (action) {
            is MyListTabContract.MyListTabAction.Refresh -> {
                refresh()
            }
            is MyListTabContract.MyListTabAction.ItemClicked -> {
                sendSelectContentEvent(action.position, action.item)
                setEffect { MyListTabContract.MyListTabEffect.NavigateToDetails(action.item) }
            }
            is MyListTabContract.MyListTabAction.RemoveAllClicked -> {
                setState { copy(showRemoveAllDialog = true) }
            }
            is MyListTabContract.MyListTabAction.RemoveAllConfirmed -> {
                setState { copy(showRemoveAllDialog = false) }
                // The RemoveAll event is appended only after the removal call returns; if it
                // throws, that line is not reached and the shown list stays.
                runCoroutine(
                    scope = viewModelScope,
                    block = {
                        removeFromMyList(RemoveFromMyListParams(emptyList()))
                        onViewEvent(PagingDataEvent.RemoveAll)
                    },
                    onError = errorHandler::onError
                )
            }
            is MyListTabContract.MyListTabAction.DialogDismissed -> {
                setState { copy(showRemoveAllDialog = false) }
            }
        }
    }

    fun refresh() {
        checkIfDownloadsExist()
        // The flow is built before events are cleared, and stored in state after, so the new flow
        // never replays edits made to the previous one.
        runCoroutine(
            scope = viewModelScope,
            block = {
                val flow = getItems()
                resetModificationEvents()
                setState { copy(items = flow) }
            },
            onError = errorHandler::onError
        )
    }

    private fun getItems(): Flow<PagingData<MyListCollectionItem>> {
        return queuePagerFlow
            .buildPagerFlow(QueuePagerFlow.Params(Unit))
            .cachedIn(viewModelScope)
            .combine(modificationEvents) { data, events ->
                events.fold(data) { _, event -> applyEvents(event) }
            }
    }

    private fun applyEvents(
        pagingDataEvent: PagingDataEvent
    ): PagingData<MyListCollectionItem> {
        return when (pagingDataEvent) {
            is PagingDataEvent.RemoveAll -> PagingData.empty()
        }
    }

    private fun sendSelectContentEvent(position: Int, item: MyListCollectionItem) {
        // Records the tapped item's position and playlistId as a my-list selection and queues it
        // through trackEvent.
        SelectContentEvent.Builder()
            .selectionName(SelectionType.MY_LIST.value)
            .selectionPosition(position)
            .selectionType(SelectionType.MY_LIST)
            .screen(EventScreen.MY_LIST)
            .resourceId(item.playlistId)
            .build()
            .let(trackEvent::enqueue)
    }

    private fun onViewEvent(pagingDataEvent: PagingDataEvent) {
        // Assigning a new list gives the StateFlow an unequal value, so it emits and the combined
        // flow recomputes; repeated events are kept, not merged.
        modificationEvents.value = modificationEvents.value + pagingDataEvent
    }

    private fun resetModificationEvents() {
        modificationEvents.value = emptyList()
    }

    private fun getNetworkStatus() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                networkStatusTracker.networkStatus.collectLatest {
                    setState { copy(networkStatus = it) }
                    if (it != NetworkStatus.AVAILABLE) {
                        // Offline, the downloads check lets the UI decide whether to redirect to
                        // downloads.
                        checkIfDownloadsExist()
                    } else {
                        delay(REFRESH_DELAY)
                        refresh()
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    /**
     * Uses only the first emission of the downloads flow; no emission (null) or an empty list sets
     * shouldRedirectToDownloads to false.
     */
    fun checkIfDownloadsExist() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                val list = getDownloads(Unit).firstOrNull()
                val hasDownloads = !list.isNullOrEmpty()
                setState { copy(shouldRedirectToDownloads = hasDownloads) }
            },
            onError = errorHandler::onError
        )
    }

    companion object {
        /**
         * Milliseconds, passed to delay before refreshing when the network becomes available.
         */
        private const val REFRESH_DELAY = 1000L
    }
}
