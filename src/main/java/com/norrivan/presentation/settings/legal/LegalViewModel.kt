/*
 * Backs the legal settings screen for both a Fragment and a Compose screen. On creation it starts
 * collecting the device session, whose hasUser flag goes into state, and it loads the legal links
 * from the settings use case into state. The Compose side sends LegalAction values and receives
 * one-shot LegalEffect navigations. The Fragment side observes legalItems, which are rows built
 * from the loaded state whose click handlers fire the SingleLiveEvent fields. Each coroutine
 * passes errorHandler::onError to runCoroutine.
 */
package com.norrivan.presentation.settings.legal

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.ChangePrivacyPolicies
import com.norrivan.domain.useCase.ChangePrivacyPoliciesParams
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.ItemViewModel
import com.norrivan.presentation.settings.legal.LegalContract.LegalAction
import com.norrivan.presentation.settings.legal.LegalContract.LegalEffect
import com.norrivan.presentation.settings.legal.LegalContract.LegalLinksTuple
import com.norrivan.presentation.settings.legal.LegalContract.LegalState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class LegalViewModel(
    private val getSession: GetSession,
    private val getSettings: GetSettings,
    private val errorHandler: ErrorHandler,
    private val changePrivacyPolicies: ChangePrivacyPolicies,
) : BaseViewModel<LegalAction, LegalState, LegalEffect>(), LegalContract.ViewModel {

    // The Fragment generation's LegalFragment (LegalContract.ViewModel). Declared before init, whose
    // coroutines may run at once.
    override val navigateToWebView = SingleLiveEvent<Tuple>()
    override val navigateToOpenSourceLicenses = SingleLiveEvent<Boolean?>()
    override val navigateToDeleteAccount = SingleLiveEvent<Boolean?>()
    override val navigateToDoNotSellPersonalInfo = SingleLiveEvent<Boolean?>()

    /**
     * The rows of the loaded state, as the Compose screen lists them. Collected only while the
     * fragment is started (no timeout), so each return to it delivers the rows to its new view.
     */
    override val legalItems: LiveData<List<ItemViewModel>> =
        uiState.filter { !it.isLoading }.map(::legalRows).asLiveData(timeoutInMs = 0)

    /**
     * Set from each session the session flow emits. It is null until the first emission, and also
     * whenever the flow emits null.
     */
    private var deviceSession: DeviceSession? = null

    init {
        collectUserSession()
        populate()
    }

    /**
     * Loads the legal links; the Fragment screen reloads them on each resume.
     */
    override fun populate() {
        runCoroutine(viewModelScope, {
            // If fetching or unwrapping the settings throws, the setState below does not run, so
            // this call leaves state unchanged.
            val data = getSettings(Unit).extractData()

            setState {
                // Clearing isLoading here is what lets legalItems emit rows.
                copy(
                    legalLinksTuple = LegalLinksTuple(
                        data.termsOfUse,
                        data.privacyPolicy,
                        data.copyright
                    ),
                    isLoading = false
                )
            }
        }, errorHandler::onError)
    }

    override fun setInitialState(): LegalState {
        return LegalState()
    }

    /**
     * Maps each click action to exactly one navigation effect; no action here changes state.
     */
    override fun handleViewAction(action: LegalAction) {
        when (action) {
            is LegalAction.LegalItemClicked -> {
                // Carries the clicked row's url and name through to the web view navigation.
                setEffect { LegalEffect.NavigateToWebView(action.url, action.name) }
            }

            is LegalAction.OpenSourceLicensesClicked -> setEffect { LegalEffect.NavigateToOpenSourceLicenses }
            is LegalAction.DeleteAccountClicked -> setEffect { LegalEffect.NavigateToDeleteAccount }
            is LegalAction.DoNotSellPersonalInfoClicked -> setEffect { LegalEffect.NavigateToOneTrustEvent }
        }
    }

    /**
     * The OneTrust preference center's confirm, as PrivacyActivity saves it: the session's privacy
     * policies.
     */
    override fun onPrivacyConsentConfirmed() {
        runCoroutine(viewModelScope, {
            // Reads the current session once from getSession and passes it whole to
            // changePrivacyPolicies.
            changePrivacyPolicies(ChangePrivacyPoliciesParams(getSession(Unit).extractData()))
        }, errorHandler::onError)
    }

    private fun legalRows(state: LegalState): List<ItemViewModel> {
        val links = state.legalLinksTuple
        val rows = mutableListOf(
            ItemViewModel(R.string.settings_terms_of_use) { navigateToWebView.value = Tuple(links.termsOfUseUrl, R.string.settings_terms_of_use) },
            ItemViewModel(R.string.settings_privacy_policy) { navigateToWebView.value = Tuple(links.privacyPolicyUrl, R.string.settings_privacy_policy) },
            ItemViewModel(R.string.settings_copyright) { navigateToWebView.value = Tuple(links.copyrightUrl, R.string.settings_copyright) },
            ItemViewModel(R.string.settings_open_source_licenses) { navigateToOpenSourceLicenses.value = true },
        )
        // Example: with no user the list has five rows; with a user it has six, and delete account
        // sits just before do-not-sell.
        if (state.hasUser) rows.add(ItemViewModel(R.string.delete_account) { navigateToDeleteAccount.value = true })
        rows.add(ItemViewModel(R.string.settings_do_not_sell_my_personal_information) { navigateToDoNotSellPersonalInfo.value = true })
        return rows
    }

    private fun collectUserSession() {
        runCoroutine(viewModelScope, {
            // collectLatest cancels the block still running for an older session when a newer one
            // arrives, so only the newest session is applied.
            getSession.deviceSessionFlow.collectLatest { session ->
                deviceSession = session
                setState {
                    copy(
                        hasUser = session?.hasUser == true
                    )
                }
            }
        }, errorHandler::onError)
    }
}
