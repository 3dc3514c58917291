/*
 * Declares the change-plan screen's contract: ChangePlanAction values carry user input,
 * ChangePlanUiState holds what the screen shows, and ChangePlanEffect values request navigation,
 * toasts or closing.
 */
package com.norrivan.presentation.subscriptions.changePlan

import androidx.annotation.StringRes
import com.norrivan.domain.model.LegalUrls
import com.norrivan.domain.model.Plan
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

class ChangePlanContract {

    sealed class ChangePlanAction : ViewAction {
        /**
         * This action and ChangePlanButtonClicked carry only an Int index, so the receiver must
         * resolve it against a plan list; no bounds are enforced here.
         */
        data class PlanItemSelected(val index: Int) : ChangePlanAction()
        data object CancelSubscriptionClicked : ChangePlanAction()
        data class UrlAnnotationClicked(val url: String) : ChangePlanAction()
        data object VisitFAQPressed : ChangePlanAction()
        data class ChangePlanButtonClicked(val index: Int) : ChangePlanAction()
    }

    /**
     * Defaults describe a screen still loading, with no plans, no plan change, no cancelling,
     * empty texts and no legal URLs, yet selectedPlanIndex is 0 while availablePlans is empty.
     */
    data class ChangePlanUiState(
        val isLoading: Boolean = true,
        val isPlanChangeSupported: Boolean = false,
        val planChangeNotSupportedText: String = "",
        val changePlanCta: String = "",
        val canCancelSubscription: Boolean = false,
        val availablePlans: List<Plan> = emptyList(),
        val selectedPlanIndex: Int = 0,
        val legalUrls: LegalUrls? = null
    ) : UiState

    sealed class ChangePlanEffect : ViewSideEffect {
        data class ShowToastMessage(val message: String) : ChangePlanEffect()
        data class NavigateToWebView(val url: String,
                                     @StringRes val resourceId: Int) : ChangePlanEffect()

        data object NavigateBack : ChangePlanEffect()
        data object OpenFaqScreen : ChangePlanEffect()
        data object NavigateToGooglePlayStore : ChangePlanEffect()
        data object ShowAlreadySubscribedToast : ChangePlanEffect()
        data object CloseActivity : ChangePlanEffect()
    }
}
