/*
 * Drives the change-plan screen. On creation it loads the plan options and the legal links
 * concurrently, merges both into one UI state, and turns user actions into state changes or
 * one-off effects. A tapped plan is looked up in the loaded list. An alternative plan starts the
 * subscription-change flow, while a collector of purchase responses maps success or failure to
 * navigation or a toast. The collector job is kept in a field so repeated taps reuse one running
 * collection.
 */
package com.norrivan.presentation.subscriptions.changePlan

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.Step
import com.norrivan.domain.analytics.events.CancelServiceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.AlternativePlan
import com.norrivan.domain.model.CurrentPlan
import com.norrivan.domain.model.LegalUrls
import com.norrivan.domain.model.PlanChangeNotSupported
import com.norrivan.domain.model.PlanSelection
import com.norrivan.domain.useCase.GetChangePlan
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.builders.runCoroutinesAsync
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.norrivan.presentationcommon.purchase.PurchaseServiceResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest

class ChangePlanViewModel(
    private val getChangePlanData: GetChangePlan,
    private val trackEvent: TrackEvent,
    private val getSettings: GetSettings,
    private val purchaseService: PurchaseService,
    private val errorHandler: ErrorHandler
) :
    BaseViewModel<
            ChangePlanContract.ChangePlanAction,
            ChangePlanContract.ChangePlanUiState,
            ChangePlanContract.ChangePlanEffect>() {

    /**
     * Holds the purchase-response collection and is checked before each launch, so at most one
     * collection runs at a time.
     */
    private var collectPurchaseServiceResponseJob: Job? = null

    init {
        // Loading starts as soon as the view model is built, so the screen does not need a
        // separate load action.
        populate()
    }

    override fun setInitialState() = ChangePlanContract.ChangePlanUiState()

    override fun handleViewAction(action: ChangePlanContract.ChangePlanAction) {
        when (action) {
            ChangePlanContract.ChangePlanAction.VisitFAQPressed -> setEffect { ChangePlanContract.ChangePlanEffect.OpenFaqScreen }
            is ChangePlanContract.ChangePlanAction.ChangePlanButtonClicked -> {
                // The index from the view is used directly against availablePlans, so it must fall
                // within the list set by getChangePlan; an out-of-range index throws here.
                val plan = uiState.value.availablePlans[action.index]
                when (plan) {
                    is CurrentPlan -> setEffect { ChangePlanContract.ChangePlanEffect.ShowAlreadySubscribedToast }
                    is AlternativePlan -> {
                        changePlanButtonClicked(
                            plan.product.externalIdentifier,
                            plan.isUpgrade
                        )
                    }
                }
            }
            ChangePlanContract.ChangePlanAction.CancelSubscriptionClicked -> {
                // The analytics event is queued first, and then the effect sends the user to the
                // store to cancel there.
                trackEvent.enqueue(CancelServiceEvent(Step.MANAGE_SUBSCRIPTION))
                setEffect { ChangePlanContract.ChangePlanEffect.NavigateToGooglePlayStore }
            }
            is ChangePlanContract.ChangePlanAction.PlanItemSelected -> {
                // Only the index is stored; the purchase path uses the index carried by
                // ChangePlanButtonClicked, not this value.
                setState { copy(selectedPlanIndex = action.index) }
            }
            is ChangePlanContract.ChangePlanAction.UrlAnnotationClicked -> setEffect {
                // The clicked URL is matched against the loaded legal URLs to pick the web view
                // title. While legalUrls is null, the safe calls yield null, so a non-null URL
                // falls through to the last branch.
                when (action.url) {
                    uiState.value.legalUrls?.termsOfUseUrl -> ChangePlanContract.ChangePlanEffect.NavigateToWebView(
                        url = action.url,
                        resourceId = R.string.terms
                    )

                    uiState.value.legalUrls?.privacyPolicyUrl -> ChangePlanContract.ChangePlanEffect.NavigateToWebView(
                        url = action.url,
                        resourceId = R.string.privacy
                    )

                    else -> ChangePlanContract.ChangePlanEffect.NavigateToWebView(
                        "",
                        R.string.settings_manage_subscription
                    )
                }
            }
        }
    }


    private fun populate() {
        // Both loaders run in viewModelScope; the third argument clears isLoading and the fourth
        // routes failures to the error handler.
        runCoroutinesAsync(
            viewModelScope,
            listOf(
                ::getChangePlan,
                ::getLegalLinks
            ),
            { setState { copy(isLoading = false) } },
            errorHandler::onError
        )
    }

    private suspend fun getChangePlan() {
        val result = extractData(getChangePlanData(Unit))
        // The plan type decides which fields are filled. A not-supported result sets only the
        // message, while a selection also sets the CTA, the cancel permission and the plan list
        // that the button handler indexes.
        when (result.changePlanType) {
            is PlanChangeNotSupported -> {
                val notSupported = result.changePlanType as PlanChangeNotSupported
                setState {
                    copy(
                        isPlanChangeSupported = false,
                        planChangeNotSupportedText = notSupported.message
                    )
                }
            }
            is PlanSelection -> {
                val selection = result.changePlanType as PlanSelection
                setState {
                    copy(
                        isPlanChangeSupported = true, changePlanCta = selection.cta,
                        canCancelSubscription = result.canCancelSubscription,
                        availablePlans = selection.plans
                    )
                }
            }
        }
    }

    private suspend fun getLegalLinks() {
        // Settings supply the privacy and terms URLs that the UrlAnnotationClicked handler
        // compares against.
        val settings = extractData(getSettings.invoke(Unit))
        setState {
            copy(
                legalUrls = LegalUrls(
                    privacyPolicyUrl = settings.privacyPolicy,
                    termsOfUseUrl = settings.termsOfUse
                )
            )
        }
    }

    /**
     * Collection is set up before the change flow is launched, so the collector is already in
     * place when the service starts emitting responses.
     */
    private fun changePlanButtonClicked(
        newSku: String,
        isUpgrade: Boolean
    ) {
        // start collecting response
        collectPurchasesStatus()

        // launch purchase flow
        runCoroutine(
            viewModelScope,
            { purchaseService.startSubscriptionChangeFlow(newSku, isUpgrade) },
            errorHandler::onError
        )
    }

    private fun collectPurchasesStatus() {
        // A second tap while the first collection is still active returns here, so each response
        // produces one effect, not two.
        if (collectPurchaseServiceResponseJob?.isActive == true) return

        collectPurchaseServiceResponseJob =
            runCoroutineJob(viewModelScope, {
                // collectLatest cancels handling of an earlier response when a newer one arrives;
                // since each branch only sets an effect, the newest response wins.
                purchaseService.response.collectLatest {
                    when (it) {
                        is PurchaseServiceResponse.Success -> {
                            // A success whose screen is DEFAULT_ENTITLED goes back to the previous
                            // screen; any other startup screen closes the whole activity.
                            when (it.screen) {
                                StartupScreen.DEFAULT_ENTITLED -> setEffect { ChangePlanContract.ChangePlanEffect.NavigateBack }
                                else -> setEffect { ChangePlanContract.ChangePlanEffect.CloseActivity }
                            }
                        }
                        is PurchaseServiceResponse.Error -> setEffect {
                            ChangePlanContract.ChangePlanEffect.ShowToastMessage(
                                it.message
                            )
                        }
                    }

                }
            }, errorHandler::onError)
    }
}
