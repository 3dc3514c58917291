package com.norrivan.presentation.startup

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.Step
import com.norrivan.domain.analytics.events.OrderServiceEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.recordPurchaseNavigationException
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.norrivan.presentationcommon.purchase.PurchaseServiceResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

class StartupViewModel(
    private val settingsDatastore: SettingsDataStore,
    private val getSettings: GetSettings,
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val purchaseService: PurchaseService,
    private val errorHandler: ErrorHandler
) : BaseViewModel<StartupContract.StartupAction, StartupContract.StartupState, StartupContract.StartupEffect>() {
    private var collectPurchaseServiceResponseJob: Job? = null

    init {
        // Runs once per ViewModel, not on every resume.
        populate()
    }

    override fun setInitialState(): StartupContract.StartupState {
        return StartupContract.StartupState()
    }

    override fun handleViewAction(action: StartupContract.StartupAction) {
        when (action) {
            is StartupContract.StartupAction.SetBackgroundImage -> setState { copy(shouldShowTrailer = false) }
            is StartupContract.StartupAction.ToggleSound -> toggleSound()
            is StartupContract.StartupAction.BrowseClicked -> setEffect { StartupContract.StartupEffect.CloseStartupActivity }
            is StartupContract.StartupAction.LoginButtonClicked -> setEffect { StartupContract.StartupEffect.NavigateToLogin }
            is StartupContract.StartupAction.OnResume -> {
                // Both events are sent on every resume, not just the first.
                trackEvent.enqueue(ViewInterfaceEvent(screen = EventScreen.STARTUP))
                trackEvent.enqueue(OrderServiceEvent(Step.STARTUP_PAGE))
            }

            is StartupContract.StartupAction.RestorePurchase -> restorePurchase()
        }
    }

    private fun populate() {
        // The three loads run as independent coroutines, so their state updates land in no fixed
        // order and one failing does not stop the others.
        viewModelScope.runCoroutine(block = { getVideoUrl() }, errorHandler = errorHandler::onError)
        viewModelScope.runCoroutine(block = { populateSettings() }, errorHandler = errorHandler::onError)
        // isSessionLoading is cleared only here; if the session call fails it keeps its initial value.
        viewModelScope.runCoroutine(
            block = {
                getSession(Unit).extractData().let { session ->
                    setState { copy(isAgeRestricted = session.ageRestricted, isSessionLoading = false) }
                }
            },
            errorHandler = errorHandler::onError
        )
    }

    private suspend fun getVideoUrl() {
        // A missing emission and an empty URL both leave the video player state untouched.
        val url = settingsDatastore.getStartupVideoUrl().firstOrNull() ?: ""
        if (url.isNotEmpty()) {
            setState {
                copy(
                    startupVideoUrl = url,
                    shouldShowTrailer = true
                )
            }
        }
    }

    private suspend fun populateSettings() {
        getSettings(Unit).extractData().let { settings ->
            setState {
                copy(
                    logoUrl = settings.logoSecondary,
                    marketingCopy = settings.marketingCopy,
                    landscapeImage = settings.landscapeImage,
                    portraitImage = settings.image,
                    subscribeButtonText = settings.startupButtonCta ?: ""
                )
            }
        }
    }

    private fun toggleSound() {
        setState { copy(isSoundEnabled = !isSoundEnabled) }
    }

    private fun collectPurchasesStatus() {
        // Repeated restore requests reuse the running collector; a second collector would deliver
        // every response, and its toast or navigation, twice.
        if (collectPurchaseServiceResponseJob?.isActive == true) return

        collectPurchaseServiceResponseJob = viewModelScope.runCoroutineJob(
            block = {
                purchaseService.response.collectLatest {
                    when (it) {
                        is PurchaseServiceResponse.Error -> setEffect { StartupContract.StartupEffect.ShowToastMessage(it.message) }
                        is PurchaseServiceResponse.Success -> {
                            // Screens other than these three navigate nowhere and are only
                            // recorded.
                            when (it.screen) {
                                StartupScreen.DEFAULT_ENTITLED -> setEffect {
                                    StartupContract.StartupEffect.CloseStartupActivity
                                }

                                StartupScreen.OFFERS -> setEffect { StartupContract.StartupEffect.NavigateToChoosePlan }
                                StartupScreen.REGISTER -> setEffect { StartupContract.StartupEffect.NavigateToRegister }
                                else -> recordPurchaseNavigationException(javaClass.name, it.screen.toString())
                            }
                        }
                    }
                }
            },
            errorHandler = { errorHandler.onError(it) }
        )
    }

    private fun restorePurchase() {
        // The collector is started before the restore call, so a response emitted once the restore
        // begins already has a subscriber to turn it into an effect.
        collectPurchasesStatus()
        purchaseService.restorePurchase()
    }
}
