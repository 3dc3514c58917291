/*
 * Holds the choose-plan screen's contract as three nested types. The first is an immutable state
 * snapshot, the second is a set of one-off effects for navigation and messages, and the third is
 * the user actions the screen can send. They plug into the shared UiState, ViewSideEffect and
 * ViewAction interfaces.
 */
package com.norrivan.presentation.choosePlan

import androidx.annotation.StringRes
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

class ChoosePlanContract {

    /**
     * The defaults describe the first render: loading, no offers, no selected offer and empty
     * legal URLs. A null selectedOffer means no offer is chosen.
     */
    data class ChoosePlanState(
        val isLoading: Boolean = true,
        val termsOfUseUrl: String = "",
        val privacyPolicyUrl: String = "",
        val offers: List<ChoosePlanOffer> = emptyList(),
        val selectedOffer: ChoosePlanOffer? = null,
        val hasUser: Boolean = false,
    ) : UiState

    /**
     * Effects are one-time navigation or message events rather than lasting state.
     */
    sealed class ChoosePlanEffect : ViewSideEffect {
        data object CloseStartupActivity : ChoosePlanEffect()
        data object CloseStartupActivityWithUser : ChoosePlanEffect()
        data object NavigateToChooseMso : ChoosePlanEffect()
        data object NavigateToLogin : ChoosePlanEffect()
        data class NavigateToRegisterScreen(val isOnLinkProviderFlow: Boolean) :
            ChoosePlanEffect()

        data class NavigateToWebView(val url: String, @StringRes val nameResId: Int) :
            ChoosePlanEffect()

        data class ShowToastMessage(val message: String) : ChoosePlanEffect()
    }

    sealed class ChoosePlanAction : ViewAction {
        data object BackButtonClicked : ChoosePlanAction()
        data object ContinueClicked : ChoosePlanAction()
        /**
         * The url and nameResId pair matches NavigateToWebView, so a click can be passed straight
         * through to that effect.
         */
        data class LegalUrlClicked(val url: String, @StringRes val nameResId: Int) :
            ChoosePlanAction()

        data object LoginClicked : ChoosePlanAction()
        data class OfferSelected(val offer: ChoosePlanOffer) : ChoosePlanAction()
        /**
         * Resume is modelled as an action, so lifecycle events take the same path as clicks.
         */
        data object OnResume : ChoosePlanAction()
    }
}
