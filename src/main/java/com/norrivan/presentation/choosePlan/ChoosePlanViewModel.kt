/*
 * Backs the plan-choice screen. On creation it starts following the session's user status, then
 * loads the legal URLs from settings and the list of offers; once both finish, it clears
 * isLoading. Screen actions come in through handleViewAction. Continue is routed by the current
 * session and the type of the selected offer. The first Continue also starts listening to
 * PurchaseService results, which are turned into toasts or close effects.
 */
package com.norrivan.presentation.choosePlan

import androidx.lifecycle.viewModelScope
import com.norrivan.data.dataStore.OfferDataStore
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.OffersAspectRatioEnum
import com.norrivan.domain.model.RestorablePurchaseStatus
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GetSubscriptionOffer
import com.norrivan.domain.useCase.GetSubscriptionOfferParams
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanAction
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanEffect
import com.norrivan.presentation.choosePlan.ChoosePlanContract.ChoosePlanState
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.builders.runCoroutinesAsync
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.recordPurchaseNavigationException
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.norrivan.presentationcommon.purchase.PurchaseServiceResponse
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

class ChoosePlanViewModel(
    private val getSubscriptionOffer: GetSubscriptionOffer,
    private val getSettings: GetSettings,
    private val getSession: GetSession,
    private val trackEvent: TrackEvent,
    private val offerDataStore: OfferDataStore,
    private val purchaseService: PurchaseService,
    private val errorHandler: ErrorHandler,
    private val datadogLogger: DatadogLogger
) : BaseViewModel<ChoosePlanAction, ChoosePlanState, ChoosePlanEffect>() {

    /**
     * Holds the purchase-response collector. It lets collectPurchasesStatus keep at most one
     * active collector, however often Continue is pressed.
     */
    private var collectPurchaseServiceResponseJob: Job? = null

    init {
        // Started before the data fetch so hasUser follows the session for the whole life of
        // viewModelScope.
        startCollectingUserStatus()
        // The two tasks write separate fields of the state: the legal URLs and the offers.
        // onCompletion then marks loading as finished, and errors are sent to errorHandler.
        runCoroutinesAsync(
            scope = viewModelScope,
            tasks = listOf(::getSettingsData, ::getOffers),
            onCompletion = { onDataFetched() },
            onError = errorHandler::onError
        )
    }

    override fun setInitialState(): ChoosePlanState = ChoosePlanState()

    override fun handleViewAction(action: ChoosePlanAction) {
        when (action) {
            is ChoosePlanAction.OfferSelected -> onOfferSelected(action.offer)
            is ChoosePlanAction.LegalUrlClicked -> {
                // A clicked URL opens the web view only if it equals one of the URLs loaded from
                // settings. Any other URL is ignored.
                if (action.url == uiState.value.termsOfUseUrl) {
                    setEffect {
                        ChoosePlanEffect.NavigateToWebView(
                            action.url,
                            action.nameResId
                        )
                    }
                }

                if (action.url == uiState.value.privacyPolicyUrl) {
                    setEffect {
                        ChoosePlanEffect.NavigateToWebView(
                            action.url,
                            action.nameResId
                        )
                    }
                }
            }

            is ChoosePlanAction.ContinueClicked -> onContinueClicked()
            is ChoosePlanAction.OnResume -> onResume()
            is ChoosePlanAction.BackButtonClicked -> onBackButtonClicked()
            is ChoosePlanAction.LoginClicked -> {
                setEffect { ChoosePlanEffect.NavigateToLogin }
            }
        }
    }

    /**
     * The purchase collector is started first, so a purchase launched in this same call has its
     * result observed. The session is fetched fresh, and the branches are checked in order. With
     * no user, the register screen wins whatever the selection. Only the SKU branch checks
     * canPurchaseSubscription. For example, a user with a SKU selected but canPurchaseSubscription
     * false, or with no selection at all, falls through to the final logging branch.
     */
    private fun onContinueClicked() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                collectPurchasesStatus()
                val session = getSession(Unit).extractData()
                when {
                    !session.hasUser -> {
                        setEffect {
                            // The register screen is told whether the connect-provider offer was
                            // the selection.
                            ChoosePlanEffect.NavigateToRegisterScreen(
                                isOnLinkProviderFlow = uiState.value.selectedOffer is ChoosePlanOffer.ConnectProviderOffer
                            )
                        }
                    }

                    session.canPurchaseSubscription && uiState.value.selectedOffer is ChoosePlanOffer.SkuOffer -> {
                        // The purchase runs in its own coroutine, so its failures reach
                        // errorHandler separately from the session lookup. The cast repeats the
                        // type check made in the branch condition.
                        runCoroutine(
                            scope = viewModelScope,
                            block = {
                                val selectedOffer =
                                    uiState.value.selectedOffer as ChoosePlanOffer.SkuOffer
                                purchaseService.startPurchaseFlow(selectedOffer.sku)
                            },
                            onError = errorHandler::onError
                        )
                    }

                    uiState.value.selectedOffer is ChoosePlanOffer.ConnectProviderOffer -> {
                        setEffect { ChoosePlanEffect.NavigateToChooseMso }
                    }

                    uiState.value.selectedOffer is ChoosePlanOffer.RestorePurchaseOffer -> {
                        // The session is invalidated only after restoreUnlinkedPurchase returns
                        // without throwing.
                        runCoroutine(
                            scope = viewModelScope,
                            block = {
                                purchaseService.restoreUnlinkedPurchase()
                                getSession.invalidate()
                            },
                            onError = { error ->
                                if (error is AccountMismatchError) {
                                    // For AccountMismatchError and ConflictError, only the first
                                    // message is shown as a toast. An empty message list shows
                                    // nothing.
                                    error.messages.firstOrNull()
                                        ?.let { setEffect { ChoosePlanEffect.ShowToastMessage(it) } }
                                } else if (error is ConflictError) {
                                    error.messages.firstOrNull()
                                        ?.let { setEffect { ChoosePlanEffect.ShowToastMessage(it) } }
                                } else {
                                    errorHandler.onError(error)
                                }
                            }
                        )
                    }

                    else -> {
                        // The whole session is put into the exception message so the unexpected
                        // combination can be diagnosed. It is reported to Crashlytics and Datadog
                        // only, and the user gets no effect.
                        val message = session.toString()
                        val exception = UnsupportedOperationException(message)
                        FirebaseCrashlytics.getInstance().recordException(exception)
                        datadogLogger.logWarn(throwable = exception)
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    /**
     * Replaces the selection as given; it is not checked against the loaded offers list.
     */
    private fun onOfferSelected(offer: ChoosePlanOffer) = setState {
        copy(selectedOffer = offer)
    }

    /**
     * Stores the two URLs that LegalUrlClicked later compares clicked links against.
     */
    private suspend fun getSettingsData() {
        val setting = getSettings(Unit).extractData()
        setState {
            copy(
                termsOfUseUrl = setting.termsOfUse,
                privacyPolicyUrl = setting.privacyPolicy
            )
        }
    }

    /**
     * Builds either a single restore offer or the SKU offers, then always appends the
     * connect-provider offer. The first entry becomes the default selection. For example, a
     * restorable status gives [Restore, ConnectProvider] with Restore selected. Two SKUs give
     * [Sku1, Sku2, ConnectProvider] with Sku1 selected. Zero SKUs leave ConnectProvider selected.
     */
    private suspend fun getOffers() {
        // If the stored-offer flow completes without emitting, this is null, and null is passed on
        // as the plan id.
        val selectedPlanId = offerDataStore.getOffer().firstOrNull()
        // A failed restorable-status check is replaced by a default RestorablePurchaseStatus
        // instead of failing the whole offers load.
        val offerStatus = runCatching { purchaseService.getPurchaseRestorableStatus() }.getOrDefault(RestorablePurchaseStatus())
        val offers = mutableListOf<ChoosePlanOffer>()

        if (offerStatus.isRestorable) {
            offers.add(ChoosePlanOffer.RestorePurchaseOffer(offerStatus.title, offerStatus.subtitle))
        } else {
            val data = GetSubscriptionOfferParams(selectedPlanId, OffersAspectRatioEnum.AR_4_3)
            val skuOffers = getSubscriptionOffer(data).extractData().offers
            offers.addAll(
                skuOffers.map {
                    ChoosePlanOffer.SkuOffer(
                        sku = it.externalIdentifier,
                        legalText = it.legalText,
                        imageUrl = it.image.url,
                        imageContentDescription = it.image.contentDescription
                    )
                }
            )
        }

        // Appended in both branches, so after loading the list has at least one entry and
        // selectedOffer is not null.
        offers.add(connectProviderOffer)

        setState {
            copy(offers = offers, selectedOffer = offers.firstOrNull())
        }
    }

    private fun onDataFetched() {
        setState { copy(isLoading = false) }
    }

    /**
     * Sends a screen-view analytics event on every resume, not just the first.
     */
    private fun onResume() {
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.CHOOSE_PLAN))
    }

    /**
     * Returns early while a previous collector is still active. A completed or cancelled job is
     * replaced by a new one.
     */
    private fun collectPurchasesStatus() {
        collectPurchaseServiceResponseJob?.let {
            if (it.isActive) return
        }

        collectPurchaseServiceResponseJob = runCoroutineJob(
            scope = viewModelScope,
            block = {
                purchaseService.response.collectLatest {
                    when (it) {
                        is PurchaseServiceResponse.Error -> {
                            setEffect { ChoosePlanEffect.ShowToastMessage(it.message) }
                        }

                        is PurchaseServiceResponse.Success -> {
                            when (it.screen) {
                                // An entitled result closes the startup flow with the user, and
                                // OFFERS is ignored. Any other screen closes the startup flow and
                                // records a navigation exception naming this class and the screen.
                                StartupScreen.DEFAULT_ENTITLED -> {
                                    setEffect { ChoosePlanEffect.CloseStartupActivityWithUser }
                                }

                                StartupScreen.OFFERS -> {
                                    // no-op
                                }

                                else -> {
                                    setEffect { ChoosePlanEffect.CloseStartupActivity }
                                    recordPurchaseNavigationException(
                                        javaClass.name,
                                        it.screen.toString()
                                    )
                                }
                            }
                        }
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    private fun onBackButtonClicked() {
        setEffect { ChoosePlanEffect.CloseStartupActivity }
    }

    /**
     * Collects for as long as viewModelScope lives and copies each emitted value into hasUser.
     * onContinueClicked reads the session directly rather than this field.
     */
    private fun startCollectingUserStatus() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                getSession.userStatus.collectLatest {
                    setState { copy(hasUser = it) }
                }
            },
            onError = errorHandler::onError
        )
    }
}
