/*
 * Supplies the subscribe bar's state. The button label loads once from settings at construction,
 * visibility comes from the session on each populate call, and clicks become navigation events.
 * Each task runs in viewModelScope via runCoroutine, which hands failures to the error handler.
 */
package com.norrivan.presentation.subscribeBar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class SubscribeBarViewModel(
    private val getSettingsInteractor: GetSettingsInteractor,
    private val getSessionInteractor: GetSessionInteractor,
    private val errorHandler: ErrorHandler,
) : ViewModel(), SubscribeBarContract.ViewModel {
    /**
     * Empty until settings load, and stays empty when the settings give no call-to-action text.
     */
    override val subscribeButtonText = MutableStateFlow("")
    /**
     * Hidden by default, so the button shows only after a session reports it can purchase.
     */
    override val subscribeButtonVisibility = MutableStateFlow(false)
    /**
     * No replay or buffer: emit waits for an active collector, and an event emitted with no
     * subscriber is discarded.
     */
    override val navigateToStartup = MutableSharedFlow<Unit>()

    init {
        runCoroutine(
            scope = viewModelScope,
            block = {
                val settings = getSettingsInteractor.executeCoroutine(Unit)
                subscribeButtonText.value = settings.startupButtonCta ?: ""
            },
            onError = errorHandler::onError
        )
    }

    override fun populate() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                val session = getSessionInteractor.executeCoroutine(Unit)
                subscribeButtonVisibility.value = session.canPurchaseSubscription
            },
            onError = errorHandler::onError
        )
    }

    override fun onClick() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                navigateToStartup.emit(Unit)
            },
            onError = errorHandler::onError
        )
    }
}
