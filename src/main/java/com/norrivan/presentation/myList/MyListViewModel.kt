/*
 * Runs the my-list screen: each action sent to handleViewAction either updates the state or emits
 * a one-off effect. On creation it picks the opening tab from the network status, the downloads
 * setting and a deeplink that is honoured only once. Each resume re-reads the downloads setting,
 * sends the user to landing when the session has no user, and logs a screen view. The properties
 * at the end adapt the same state, effects and network status into LiveData for the fragment
 * interface.
 */
package com.norrivan.presentation.myList

import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.extractData
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.PlayFlow
import com.norrivan.presentation.splash.SplashContract
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BasePlayViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class MyListViewModel(
    private val settingsDataStore: SettingsDataStore,
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val networkStatusTracker: NetworkStatusTracker,
    playFlow: PlayFlow,
    environmentDataStore: EnvironmentDataStore,
    private val errorHandler: ErrorHandler
) : BasePlayViewModel<
        MyListContract.MyListAction,
        MyListContract.MyListState,
        MyListContract.MyListEffect
        >(playFlow, getSession, environmentDataStore, errorHandler), MyListContract.ViewModel {

    // Set to true the first time handleOnCreate takes the deeplink branch, so later creations keep
    // the current tab. The offline branch does not set it, so the deeplink is still applied once
    // the screen is next created while online.
    override var deeplinkHandled = false

    override fun setInitialState() = MyListContract.MyListState()

    override fun handleViewAction(action: MyListContract.MyListAction) {
        when (action) {
            is MyListContract.MyListAction.OnCreated -> handleOnCreate(action.deeplinkScreen)
            is MyListContract.MyListAction.OnResumed -> {
                // Every resume both refreshes the state and logs a screen view.
                handleOnResume()
                sendScreenEvent()
            }
            is MyListContract.MyListAction.TabChanged ->
                setState { copy(selectedTabIndex = action.position) }
            is MyListContract.MyListAction.MsoClicked ->
                if (action.msoUrl.isNotEmpty()) setEffect {
                    MyListContract.MyListEffect.NavigateToBrowser(action.msoUrl)
                }
            MyListContract.MyListAction.SettingsClicked ->
                setEffect { MyListContract.MyListEffect.NavigateToSettings }
        }
    }

    private fun handleOnCreate(deeplinkScreen: SplashContract.DeeplinkScreen?) = runCoroutine(
        viewModelScope,
        {
            // Only the first value of the setting is read, and a flow that ends empty counts as
            // disabled.
            val isEnabled = settingsDataStore.getOvxEnabledStatus().firstOrNull() ?: false
            // Offline with downloads enabled opens the downloads tab; otherwise the deeplink
            // decides once, after which the current selection is kept.
            val initialTab = when {
                // For example, offline with downloads enabled always opens DOWNLOADS and leaves
                // the deeplink unconsumed.
                networkStatusTracker.networkStatus.value != NetworkStatus.AVAILABLE && isEnabled ->
                    MyListContract.MyListTabs.DOWNLOADS.position

                !deeplinkHandled -> {
                    deeplinkHandled = true
                    // A DOWNLOADS deeplink with the setting off falls back to MY_LIST, and any
                    // other value, null included, also gives MY_LIST.
                    when (deeplinkScreen) {
                        SplashContract.DeeplinkScreen.DOWNLOADS ->
                            if (isEnabled) MyListContract.MyListTabs.DOWNLOADS.position
                            else MyListContract.MyListTabs.MY_LIST.position

                        else -> MyListContract.MyListTabs.MY_LIST.position
                    }
                }

                else -> uiState.value.selectedTabIndex
            }
            // This is an effect, so selectedTabIndex changes only when a TabChanged action
            // follows, for example through the selectedTabPosition setter.
            setEffect { MyListContract.MyListEffect.ChangeTab(initialTab) }
        },
        errorHandler::onError
    )

    private fun handleOnResume() {
        // The two blocks run as separate coroutines, and each passes its own failure to
        // errorHandler.onError.
        runCoroutine(
            viewModelScope,
            {
                val isEnabled = settingsDataStore.getOvxEnabledStatus().firstOrNull() ?: false
                setState { copy(showDownloads = isEnabled) }
            },
            errorHandler::onError
        )

        runCoroutine(
            viewModelScope,
            {
                val session = getSession(Unit).extractData()
                // A session without a user sends the screen to landing.
                if (!session.hasUser) {
                    setEffect { MyListContract.MyListEffect.NavigateToLanding }
                }
            },
            errorHandler::onError
        )
    }

    private fun sendScreenEvent() {
        trackEvent.enqueue(
            ViewInterfaceEvent(
                screen = EventScreen.MY_LIST
            )
        )
    }

    // The older my-list screen (MyListFragment): its tab, downloads flag and landing from the state and
    // effects above, the connection from the network tracker.
    override var selectedTabPosition
        get() = uiState.value.selectedTabIndex
        set(value) = setAction(MyListContract.MyListAction.TabChanged(value))
    // Each NavigateToLanding effect becomes true, and all other effects are dropped.
    override val navigateToLanding = effect.filterIsInstance<MyListContract.MyListEffect.NavigateToLanding>().map { true }.asLiveData()
    override val shouldShowDownloads = uiState.map { it.showDownloads }.asLiveData()
    // This is true only while the status equals AVAILABLE.
    override val hasInternetConnection = networkStatusTracker.networkStatus.map { it == NetworkStatus.AVAILABLE }.asLiveData()

    // The position is not used, and OnResumed already logs the screen view.
    override fun handleOnResume(position: Int) = setAction(MyListContract.MyListAction.OnResumed)

    override fun sendScreenEvent(position: Int) = sendScreenEvent()
}
