/*
 * Drives the subscription details screen: each UI action either updates the immutable state
 * through copy or emits a one-off navigation effect. OnResume loads the user's subscription status
 * into state. Choosing to update the provider either stores a confirmation message in state, which
 * the screen later confirms or cancels, or unlinks the provider right away. Suspending work runs
 * in viewModelScope, and failures go to the injected ErrorHandler.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.model.SubscriptionActionType
import com.norrivan.domain.model.UserSubscriptionStatus
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSubscriptionStatus
import com.norrivan.domain.useCase.UnlinkProvider
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions.OnCancelPressed
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions.OnChangeProviderButtonPressed
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions.OnResume
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions.OnSubscriptionFieldActionClicked
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsActions.ResetLoadingState
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsEffect
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsEffect.NavigateToChangePlan
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsEffect.NavigateToChoosePlanScreen
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionsContract.SubscriptionDetailsState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

class SubscriptionDetailsViewModel(
    private val getSubscriptionStatus: GetSubscriptionStatus,
    private val getSession: GetSession,
    private val unlinkProvider: UnlinkProvider,
    private val errorHandler: ErrorHandler
) : BaseViewModel<SubscriptionDetailsActions, SubscriptionDetailsState, SubscriptionDetailsEffect>() {

    /**
     * The default state is the starting point that every setState copy builds on.
     */
    override fun setInitialState(): SubscriptionDetailsState =
        SubscriptionDetailsState()

    override fun handleViewAction(action: SubscriptionDetailsActions) {
        when (action) {
            is OnResume -> repopulate()
            is OnChangeProviderButtonPressed -> startUnlinkProviderFlow()
            is OnCancelPressed -> resetUnlinkProviderMessage()
            is ResetLoadingState -> setState { copy(isLoading = true) }
            is OnSubscriptionFieldActionClicked -> handleOnSubscriptionFieldActionPressed(
                action.subscriptionActionType,
                action.actionMessage
            )
        }
    }

    /**
     * Clearing the message to null is how both cancel and a finished unlink end the confirmation
     * step.
     */
    private fun resetUnlinkProviderMessage() {
        setState { copy(unlinkProviderMessage = null) }
    }

    /**
     * The steps run in order inside one coroutine, so if unlinking throws, the session is not
     * invalidated, the message stays in state and no navigation happens. Only onError runs.
     */
    private fun startUnlinkProviderFlow() {
        runCoroutine(
            viewModelScope,
            block = {
                unlinkProvider.invoke(Unit)
                getSession.invalidate()
                resetUnlinkProviderMessage()
                setEffect { NavigateToChoosePlanScreen }
            },
            onError = errorHandler::onError
        )
    }

    private fun handleOnSubscriptionFieldActionPressed(
        actionType: SubscriptionActionType,
        actionMessage: String
    ) {
        when (actionType) {
            // An empty string skips confirmation. A message like "Unlink?" is stored, and then
            // OnChangeProviderButtonPressed starts the same unlink flow or OnCancelPressed clears
            // it.
            SubscriptionActionType.UPDATE_PROVIDER -> {
                // A non-empty message is shown for confirmation before unlinking
                if (actionMessage.isNotEmpty()) {
                    setState { copy(unlinkProviderMessage = actionMessage) }
                } else {
                    startUnlinkProviderFlow()
                }
            }
            SubscriptionActionType.CHOOSE_PLAN -> setEffect { NavigateToChoosePlanScreen }
            // The reason is read from the status currently in state. If changePlanNotSupported is
            // null, for example before the first load or when the change is allowed, the effect
            // carries null.
            SubscriptionActionType.CHANGE_PLAN -> setEffect {
                NavigateToChangePlan(uiState.value.userSubscriptionStatus.changePlanNotSupported?.reason)
            }
            else -> Unit
        }
    }

    /**
     * Runs on every OnResume, so the status is fetched again each time the screen returns. If the
     * fetch or extractData throws, setupFields is never reached and isLoading stays true.
     */
    private fun repopulate() {
        runCoroutine(
            viewModelScope,
            block = {
                setState { copy(isLoading = true) }
                val userSubscriptionStatus = getSubscriptionStatus.invoke(Unit).extractData()
                setupFields(userSubscriptionStatus)
            },
            onError = errorHandler::onError
        )
    }

    /**
     * The new status and isLoading = false are set in one copy, so the screen never shows fresh
     * data with the spinner still on.
     */
    private fun setupFields(userSubscriptionStatus: UserSubscriptionStatus) =
        setState { copy(userSubscriptionStatus = userSubscriptionStatus, isLoading = false) }
}
