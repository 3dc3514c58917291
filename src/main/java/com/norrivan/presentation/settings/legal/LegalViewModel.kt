package com.norrivan.presentation.settings.legal

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.presentation.settings.legal.LegalContract.LegalAction
import com.norrivan.presentation.settings.legal.LegalContract.LegalEffect
import com.norrivan.presentation.settings.legal.LegalContract.LegalLinksTuple
import com.norrivan.presentation.settings.legal.LegalContract.LegalState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.collectLatest

class LegalViewModel(
    private val getSession: GetSession,
    private val getSettings: GetSettings,
    private val errorHandler: ErrorHandler
) : BaseViewModel<LegalAction, LegalState, LegalEffect>() {

    /**
     * Latest session from deviceSessionFlow; null until the first emission.
     */
    private var deviceSession: DeviceSession? = null

    init {
        // Session collection starts first, and runs alongside the settings load rather than
        // waiting for it.
        collectUserSession()
        runCoroutine(viewModelScope, {
            // Failures in this block go to errorHandler::onError, so links and isLoading are then
            // not updated here.
            val data = getSettings(Unit).extractData()

            setState {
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

    override fun handleViewAction(action: LegalAction) {
        when (action) {
            is LegalAction.LegalItemClicked -> {
                setEffect { LegalEffect.NavigateToWebView(action.url, action.name) }
            }

            is LegalAction.OpenSourceLicensesClicked -> setEffect { LegalEffect.NavigateToOpenSourceLicenses }
            is LegalAction.DeleteAccountClicked -> setEffect { LegalEffect.NavigateToDeleteAccount }
            is LegalAction.DoNotSellPersonalInfoClicked -> setEffect { LegalEffect.NavigateToOneTrustEvent }
        }
    }

    private fun collectUserSession() {
        runCoroutine(viewModelScope, {
            // collectLatest drops the work for an older session when a newer one arrives, and
            // collection lasts as long as viewModelScope.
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
