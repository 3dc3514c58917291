/*
 * Declares the manage-subscriptions screen contract: the state the view renders, the actions it
 * sends in, and the one-off side effects it receives back. A default state holds an empty
 * subscription status with null fields and isLoading set to true, so a screen built from defaults
 * starts out loading.
 */
package com.norrivan.presentation.subscriptions.manageSubscriptions

import com.norrivan.domain.model.SubscriptionActionType
import com.norrivan.domain.model.UserSubscriptionStatus
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface SubscriptionsContract {

    /**
     * State
     */
    data class SubscriptionDetailsState(
        val userSubscriptionStatus: UserSubscriptionStatus = UserSubscriptionStatus(emptyList(), null, null),
        val isLoading: Boolean = true,
        val unlinkProviderMessage: String? = null,
    ) : UiState

    /**
     * Actions
     */
    sealed class SubscriptionDetailsActions : ViewAction {
        data object OnCancelPressed : SubscriptionDetailsActions()
        data object OnChangeProviderButtonPressed : SubscriptionDetailsActions()
        data object ResetLoadingState : SubscriptionDetailsActions()
        /**
         * Carries both the clicked field's action type and a message string, so a handler gets the
         * text alongside the type.
         */
        data class OnSubscriptionFieldActionClicked(
            val subscriptionActionType: SubscriptionActionType,
            val actionMessage: String
        ) : SubscriptionDetailsActions()
        data object OnResume: SubscriptionDetailsActions()
    }


    /**
     * Effect
     */
    sealed class SubscriptionDetailsEffect : ViewSideEffect {
        /**
         * The reason is nullable, so this navigation can be emitted with or without a reason
         * string.
         */
        data class NavigateToChangePlan(
            val changePlanNotSupportedReason: String?
        ) : SubscriptionDetailsEffect()

        data object NavigateToChoosePlanScreen : SubscriptionDetailsEffect()
    }
}
