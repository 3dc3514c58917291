/*
 * Declares the offers screen contract. It has a view model, built on the Google purchase view
 * model, that exposes one-shot navigation events as SharedFlows, screen state as StateFlows, the
 * legal URLs, and the user actions the screen forwards to it.
 */
package com.norrivan.presentation.offers

import androidx.annotation.StringRes
import com.norrivan.presentationcommon.purchase.google.GooglePurchaseContract
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface OffersContract {
    interface ViewModel : GooglePurchaseContract.GoogleViewModel {
        val navigateToChooseMso: SharedFlow<Unit>
        val navigateToRegister: SharedFlow<RegisterParams>
        val navigateToLegalWebLink: SharedFlow<LegalTuple>
        val offers: StateFlow<List<OfferItemViewModel>>
        val legalText: StateFlow<String>
        val isLoading: StateFlow<Boolean>
        val isLinkWithProviderSelected: StateFlow<Boolean>
        val termsOfUseUrl: String
        val privacyPolicyUrl: String

        fun onOfferSelected(offer: OfferItemViewModel)
        fun onLinkWithProviderSelected()
        fun onContinueClicked()
        fun onLegalLinkClicked(legalUrl: String)
    }

    /**
     * Carries the data for the register navigation event.
     */
    data class RegisterParams(val isOnLinkProviderFlow: Boolean)

    /**
     * Carries the data for a legal-link navigation event, where name is a string resource ID, not
     * text.
     */
    data class LegalTuple(
        val url: String,
        @StringRes val name: Int
    )
}
