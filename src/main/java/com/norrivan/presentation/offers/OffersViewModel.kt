/*
 * Drives a subscription-offers screen: at creation it loads settings to get the legal URLs,
 * fetches offers in the 4:3 aspect ratio, wraps each one as an OfferItemViewModel, selects the
 * first and then clears isLoading. Either one offer or the provider-link option is selected at a
 * time, tracked through each item's isSelected flag, isLinkWithProviderSelected and the private
 * SKU. On continue, the session decides whether to emit a register event, emit a choose-MSO event
 * or start the purchase flow of the delegated Google purchase view model. One-shot navigation goes
 * through shared flows, and screen state goes through state flows.
 */
package com.norrivan.presentation.offers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.domain.interactor.GetSubscriptionOfferInteractor
import com.norrivan.domain.model.OffersAspectRatioEnum
import com.norrivan.domain.model.SubscriptionOffer
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.google.GooglePurchaseContract
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class OffersViewModel(
    private val getSubscriptionOffer: GetSubscriptionOfferInteractor,
    private val getSettings: GetSettingsInteractor,
    private val purchaseViewModel: GooglePurchaseContract.GoogleViewModel,
    private val getSession: GetSessionInteractor,
    private val errorHandler: ErrorHandler,
    private val datadogLogger: DatadogLogger
) : ViewModel(), OffersContract.ViewModel, GooglePurchaseContract.GoogleViewModel by purchaseViewModel {

    /**
     * Assigned only inside the init coroutine, so reading it before the settings arrive, for
     * example from an early legal-link click, throws UninitializedPropertyAccessException.
     */
    override lateinit var termsOfUseUrl: String
    override lateinit var privacyPolicyUrl: String

    override val offers = MutableStateFlow<List<OfferItemViewModel>>(emptyList())
    override val legalText = MutableStateFlow("")
    override val navigateToLegalWebLink =
        MutableSharedFlow<OffersContract.LegalTuple>()
    override val navigateToRegister =
        MutableSharedFlow<OffersContract.RegisterParams>()
    override val navigateToChooseMso = MutableSharedFlow<Unit>()
    override val isLoading = MutableStateFlow(true)
    override val isLinkWithProviderSelected = MutableStateFlow(false)

    /**
     * Stays empty until an offer is selected, and choosing the provider option does not clear it,
     * so it keeps the last offer's code.
     */
    private val selectedOfferSku: MutableStateFlow<String> = MutableStateFlow("")

    init {
        runCoroutine(viewModelScope, {
            val settings = getSettings.executeCoroutine(Unit)
            setTermsOfUseAndPrivacyPolicy(settings.termsOfUse, settings.privacyPolicy)
            initOffers()
            isLoading.value = false
        }, errorHandler::onError)
    }

    override fun onLinkWithProviderSelected() {
        offers.value.forEach {
            it.isSelected.value = false
        }
        isLinkWithProviderSelected.value = true
    }

    override fun onOfferSelected(offer: OfferItemViewModel) {
        isLinkWithProviderSelected.value = false
        offers.value.forEach {
            it.isSelected.value = it == offer
        }
        selectedOfferSku.value = offer.code
        legalText.value = offer.legalText
    }

    override fun onContinueClicked() {
        runCoroutine(viewModelScope, {
            val user = getSession.executeCoroutine(Unit)
            // Branch order matters: a user without a session goes to register even when linking is
            // chosen, and carries that choice along. Purchase is reached only when there is a user
            // and linking is not selected.
            when {
                !user.hasUser -> navigateToRegister.emit(
                    OffersContract.RegisterParams(
                        isLinkWithProviderSelected.value
                    )
                )
                isLinkWithProviderSelected.value -> navigateToChooseMso.emit(Unit)
                user.canPurchaseSubscription -> purchaseViewModel.startPurchaseFlow(selectedOfferSku.value)
                else -> {
                    // When no branch fits, the error is built and reported but not thrown, so the
                    // screen does not navigate.
                    NotImplementedError(user.toString()).also {
                        FirebaseCrashlytics.getInstance().recordException(it)
                        datadogLogger.logWarn(throwable = it)
                    }
                }
            }
        }, errorHandler::onError)
    }

    override fun onLegalLinkClicked(legalUrl: String) {
        runCoroutine(viewModelScope, {
            // Any URL that is not the terms URL, including an unknown one, gets the privacy-policy
            // title.
            val linkType = when (legalUrl) {
                termsOfUseUrl -> R.string.settings_terms_of_use
                else -> R.string.settings_privacy_policy
            }
            navigateToLegalWebLink.emit(OffersContract.LegalTuple(legalUrl, linkType))
        }, errorHandler::onError)
    }

    private fun setTermsOfUseAndPrivacyPolicy(
        termsOfUserUrl: String,
        privacyPolicyUrl: String
    ) {
        this.termsOfUseUrl = termsOfUserUrl
        this.privacyPolicyUrl = privacyPolicyUrl
    }


    private suspend fun initOffers() {
        offers.value = getSubscriptionOffer().toOfferItemViewModelList()
        // first() throws NoSuchElementException when the offer list is empty, and that goes to
        // errorHandler through the init coroutine.
        onOfferSelected(offers.value.first())
    }


    private suspend fun getSubscriptionOffer(): SubscriptionOffer {
        return getSubscriptionOffer.executeCoroutine(OffersAspectRatioEnum.AR_4_3)
    }


    /**
     * Inside this extension, offers resolves to the SubscriptionOffer's list and not the view
     * model's state flow, because the extension receiver is the nearer implicit receiver.
     */
    private fun SubscriptionOffer.toOfferItemViewModelList(): List<OfferItemViewModel> =
        offers.map {
            OfferItemViewModel(it)
        }
}
