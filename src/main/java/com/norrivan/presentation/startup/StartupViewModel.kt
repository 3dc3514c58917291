/*
 * Drives the startup screen by filling its state from three concurrent loads (startup video URL,
 * settings and session) and turning user actions into state changes or one-shot effects. Effects
 * cover navigation and toast messages. Purchase-service results are also mapped to navigation
 * effects, but only once a restore has started their collection. The same state and effects are
 * re-exposed as per-field StateFlows and flows through StartupContract.ViewModel, so a
 * Fragment-based screen can bind to them. Every button method only dispatches an action through
 * setAction, and handleViewAction does the work.
 */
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
import android.content.res.Configuration
import com.norrivan.presentation.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

class StartupViewModel(
    private val settingsDatastore: SettingsDataStore,
    private val getSettings: GetSettings,
    private val trackEvent: TrackEvent,
    private val getSession: GetSession,
    private val purchaseService: PurchaseService,
    private val errorHandler: ErrorHandler
) : BaseViewModel<StartupContract.StartupAction, StartupContract.StartupState, StartupContract.StartupEffect>(),
    StartupContract.ViewModel {
    /**
     * Handle to the purchase-response collector, kept so that repeated restore requests reuse a
     * running collector instead of starting another.
     */
    private var collectPurchaseServiceResponseJob: Job? = null

    // The Fragment generation's StartupFragment (StartupContract.ViewModel): its fields read the state,
    // its events the effects, shared only while that fragment collects them (the Compose screen takes
    // the effects otherwise). Declared before init, whose coroutines may run at once.
    private val orientation = MutableStateFlow<Int?>(null)
    /**
     * navigateTo and showToast both read from this one shared flow.
     */
    private val effects = effect.shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    /**
     * Seeding stateIn with pick(uiState.value) lets each field be read synchronously right away,
     * before the mapped flow has emitted.
     */
    private fun <T> field(pick: (StartupContract.StartupState) -> T) =
        uiState.map(pick).stateIn(viewModelScope, SharingStarted.Eagerly, pick(uiState.value))

    /**
     * Only ORIENTATION_LANDSCAPE selects landscapeImage, so a null or portrait orientation shows
     * portraitImage; the value is "" until combine first emits.
     */
    override val imageUrl = combine(uiState, orientation) { state, orientation ->
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) state.landscapeImage else state.portraitImage
    }.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    override val logoUrl = field { it.logoUrl }
    override val startupVideoUrl = field { it.startupVideoUrl }
    override val subscribeButtonText = field { it.subscribeButtonText }
    override val marketingCopy = field { it.marketingCopy }
    override val soundToggleIcon = field { if (it.isSoundEnabled) R.drawable.ic_sound_on else R.drawable.ic_sound_off }
    /**
     * canLogin is the inverse of isSessionLoading, so login is offered only after populate has
     * stored the session result.
     */
    override val canLogin = field { !it.isSessionLoading }
    override val shouldShowTrailer = field { it.shouldShowTrailer }
    override val toggleSound = field { it.isSoundEnabled }
    /**
     * Each navigation effect becomes a StartupScreen, for example CloseStartupActivity becomes
     * DEFAULT_ENTITLED; toast effects map to null and mapNotNull drops them.
     */
    override val navigateTo = effects.mapNotNull {
        when (it) {
            StartupContract.StartupEffect.NavigateToRegister -> StartupScreen.REGISTER
            StartupContract.StartupEffect.NavigateToChoosePlan -> StartupScreen.OFFERS
            StartupContract.StartupEffect.NavigateToLogin -> StartupScreen.LOGIN
            StartupContract.StartupEffect.CloseStartupActivity -> StartupScreen.DEFAULT_ENTITLED
            is StartupContract.StartupEffect.ShowToastMessage -> null
        }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed())
    /**
     * Unlike navigateTo, this is not shared again, so each collector filters the shared effects on
     * its own.
     */
    override val showToast = effects.filterIsInstance<StartupContract.StartupEffect.ShowToastMessage>().map { it.message }

    override fun login() = setAction(StartupContract.StartupAction.LoginButtonClicked)
    override fun browse() = setAction(StartupContract.StartupAction.BrowseClicked)
    override fun onSoundToggle() = setAction(StartupContract.StartupAction.ToggleSound)
    /**
     * The subscribe and restore buttons both dispatch RestorePurchase, so they behave the same.
     */
    override fun onSubscribeButtonPressed() = setAction(StartupContract.StartupAction.RestorePurchase)
    override fun onRestoreButtonPressed() = setAction(StartupContract.StartupAction.RestorePurchase)
    /**
     * Setting state directly, rather than dispatching ToggleSound, makes mute idempotent: calling
     * it twice still leaves sound off.
     */
    override fun mute() = setState { copy(isSoundEnabled = false) }
    override fun setOrientation(orientation: Int?) { this.orientation.value = orientation }
    /**
     * Null images are stored as empty strings. populateSettings writes the same two fields, so
     * whichever of the two runs last wins.
     */
    override fun setImage(image: String?, landscapeImage: String?) =
        setState { copy(portraitImage = image.orEmpty(), landscapeImage = landscapeImage.orEmpty()) }
    override fun sendScreenEvent() = trackEvent.enqueue(ViewInterfaceEvent(screen = EventScreen.STARTUP))
    override fun sendOrderServiceEvent() = trackEvent.enqueue(OrderServiceEvent(Step.STARTUP_PAGE))

    init {
        populate()
    }

    override fun setInitialState(): StartupContract.StartupState {
        return StartupContract.StartupState()
    }

    /**
     * Every StartupAction variant is handled here. OnResume sends the screen-view event first and
     * then the order-service event.
     */
    override fun handleViewAction(action: StartupContract.StartupAction) {
        when (action) {
            is StartupContract.StartupAction.SetBackgroundImage -> setState { copy(shouldShowTrailer = false) }
            is StartupContract.StartupAction.ToggleSound -> toggleSound()
            is StartupContract.StartupAction.BrowseClicked -> setEffect { StartupContract.StartupEffect.CloseStartupActivity }
            is StartupContract.StartupAction.LoginButtonClicked -> setEffect { StartupContract.StartupEffect.NavigateToLogin }
            is StartupContract.StartupAction.OnResume -> {
                sendScreenEvent()
                sendOrderServiceEvent()
            }

            is StartupContract.StartupAction.RestorePurchase -> restorePurchase()
        }
    }

    /**
     * The three loads run as separate coroutines with no ordering between them. Their setState
     * calls can therefore land in any order, and each one reports its own failure to errorHandler.
     */
    override fun populate() {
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

    /**
     * Only the first value from the datastore flow is read. A missing or empty URL leaves
     * startupVideoUrl and shouldShowTrailer at their initial values.
     */
    private suspend fun getVideoUrl() {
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
        // A null startupButtonCta becomes an empty button label, while the other settings fields
        // are copied as returned.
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

    /**
     * An Error response becomes a toast carrying its message. A Success response navigates
     * according to its screen, and any screen other than DEFAULT_ENTITLED, OFFERS or REGISTER is
     * only recorded through recordPurchaseNavigationException with this class name.
     */
    private fun collectPurchasesStatus() {
        // The guard skips only while the previous collector is active. Once that job completes or
        // is cancelled, the next restore starts a fresh collector.
        if (collectPurchaseServiceResponseJob?.isActive == true) return

        collectPurchaseServiceResponseJob = viewModelScope.runCoroutineJob(
            block = {
                purchaseService.response.collectLatest {
                    when (it) {
                        is PurchaseServiceResponse.Error -> setEffect { StartupContract.StartupEffect.ShowToastMessage(it.message) }
                        is PurchaseServiceResponse.Success -> {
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

    /**
     * Collection is started before the restore request is issued, so the collector is in place
     * when the service begins responding.
     */
    override fun restorePurchase() {
        collectPurchasesStatus()
        purchaseService.restorePurchase()
    }
}
