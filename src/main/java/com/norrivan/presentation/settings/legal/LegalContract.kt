/*
 * Defines the legal settings screen's contract: a state type, the user actions the screen sends,
 * the one-shot effects it gets back, and a LiveData view model interface. Effects mirror the
 * actions' data, so LegalItemClicked and NavigateToWebView both carry a url and a name.
 */
package com.norrivan.presentation.settings.legal

import androidx.lifecycle.LiveData
import com.norrivan.presentation.settings.ItemViewModel
import com.norrivan.presentationcommon.builders.UiState
import com.norrivan.presentationcommon.builders.ViewAction
import com.norrivan.presentationcommon.builders.ViewSideEffect

interface LegalContract {
    /**
     * Defaults describe the first frame before any data arrives: still loading, no user, and an
     * empty links tuple.
     */
    data class LegalState(
        val legalLinksTuple: LegalLinksTuple = LegalLinksTuple(),
        val hasUser: Boolean = false,
        val isLoading: Boolean = true,
    ) : UiState

    data class LegalLinksTuple(
        val termsOfUseUrl: String = "",
        val privacyPolicyUrl: String = "",
        val copyrightUrl: String = "",
    )

    sealed class LegalAction : ViewAction {
        data object DeleteAccountClicked : LegalAction()
        data object DoNotSellPersonalInfoClicked : LegalAction()
        data object OpenSourceLicensesClicked : LegalAction()
        /**
         * The only action with a payload; the URL and display name pass unchanged to a web view
         * effect.
         */
        data class LegalItemClicked(val url: String, val name: String) : LegalAction()
    }

    sealed class LegalEffect : ViewSideEffect {
        data object NavigateToDeleteAccount : LegalEffect()
        data object NavigateToOneTrustEvent : LegalEffect()
        data object NavigateToOpenSourceLicenses : LegalEffect()
        data class NavigateToWebView(val url: String, val name: String) : LegalEffect()
    }

    /**
     * The legal screen's view model as the Fragment generation's LegalFragment reads it: the rows and
     * one-shot navigation events as LiveData.
     */
    interface ViewModel {
        /**
         * Rows are published as a whole list, so each update replaces every row.
         */
        val legalItems: LiveData<List<ItemViewModel>>
        val navigateToWebView: LiveData<Tuple>
        val navigateToOpenSourceLicenses: LiveData<Boolean?>
        val navigateToDeleteAccount: LiveData<Boolean?>
        val navigateToDoNotSellPersonalInfo: LiveData<Boolean?>

        fun populate()
        fun onPrivacyConsentConfirmed()
    }
}
