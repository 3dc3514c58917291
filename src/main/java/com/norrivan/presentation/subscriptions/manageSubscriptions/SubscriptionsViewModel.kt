/*
 * Loads the user's subscription status through an interactor and exposes it as screen state, and
 * turns a change-plan click into a navigation effect. A call to repopulate raises the loading
 * flag, waits for the status, copies its fields into state, then clears the flag. Errors raised in
 * that coroutine are passed to the error handler's onError.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.interactor.GetSubscriptionStatusInteractor
import com.norrivan.domain.model.SubscriptionStatus
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsEffect
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class SubscriptionsViewModel(
    private val getSubscriptionStatus: GetSubscriptionStatusInteractor,
    private val errorHandler: ErrorHandler
) : BaseViewModel<SubscriptionDetailsActions, SubscriptionDetailsState, SubscriptionDetailsEffect>() {

    override fun setInitialState() = SubscriptionDetailsState()

    /**
     * A ChangePlanClicked action only emits a one-off navigation effect and leaves the state
     * unchanged.
     */
    override fun handleViewAction(action: SubscriptionDetailsActions) {
        when (action) {
            is SubscriptionDetailsActions.ChangePlanClicked -> setEffect { SubscriptionDetailsEffect.NavigateToChangePlan }
        }
    }

    fun repopulate() {
        viewModelScope.runCoroutine({
            // Each setState builds on a copy of the current uiState value, so fields that are not
            // named keep their earlier values.
            setState { uiState.value.copy(isLoading = true) }
            val status = getSubscriptionStatus.executeCoroutine(Unit)
            setupFields(status)
            setState { uiState.value.copy(isLoading = false) }
        }, errorHandler.onError)
    }

    private fun setupFields(subscriptionStatus: SubscriptionStatus) {
        setState {
            // Nullable text fields fall back to empty strings, so the state never holds null for
            // them; canChangePlan is copied as it is.
            uiState.value.copy(
                provider = subscriptionStatus.provider.orEmpty(),
                status = subscriptionStatus.status.orEmpty(),
                freeTrialEndDate = subscriptionStatus.freeTrialEndDate.orEmpty(),
                nextBillingDate = subscriptionStatus.nextBillingDate.orEmpty(),
                accessUntil = subscriptionStatus.accessUntil.orEmpty(),
                planChangeDescription = subscriptionStatus.planChangeDescription.orEmpty(),
                planChangeStatus = subscriptionStatus.planChangeStatus.orEmpty(),
                canChangePlan = subscriptionStatus.canChangePlan
            )
        }
    }
}
