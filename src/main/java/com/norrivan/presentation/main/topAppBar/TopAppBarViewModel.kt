/*
 * Drives the top app bar state from two coroutines started in init. A continuous device-session
 * flow fills the MSO logo, its visibility and its URL, and a one-shot settings load fills the main
 * logo. Each one copies the current state and changes only its own fields, so they can finish in
 * either order.
 */
package com.norrivan.presentation.main.topAppBar

import androidx.lifecycle.viewModelScope

import com.norrivan.domain.extractData
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

import kotlinx.coroutines.flow.collectLatest

class TopAppBarViewModel(
    private val getSession: GetSession,
    private val getSettings: GetSettings,
    private val errorHandler: ErrorHandler
) : BaseViewModel<
        TopAppBarContract.TopAppBarAction,
        TopAppBarContract.TopAppBarState,
        TopAppBarContract.TopAppBarEffect>() {

    /**
     * Holds the most recently emitted session and is replaced on every emission.
     */
    private var deviceSession: DeviceSession? = null
    /**
     * This is empty whenever the session, its mso or its url is null.
     */
    private var msoUrl: String = ""
    
    init {
        collectDeviceSessions()
        populateMgmLogo()
    }

    override fun setInitialState(): TopAppBarContract.TopAppBarState =
        TopAppBarContract.TopAppBarState()

    /**
     * No action is handled, and the else branch turns any action into a no-op.
     */
    override fun handleViewAction(action: TopAppBarContract.TopAppBarAction) {
        when (action) {
            else -> {}
        }
    }

    private fun collectDeviceSessions() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                getSession.deviceSessionFlow.collectLatest {
                    // collectLatest cancels an unfinished handler when a newer session arrives, so
                    // state reflects the latest session.
                    deviceSession = it
                    msoUrl = deviceSession?.mso?.url.orEmpty()
                    setState {
                        // showMsoLogo is true only when showLogo is exactly true. For example, a
                        // null session gives an empty msoLogo, false and an empty msoUrl.
                        copy(
                            msoLogo = it?.mso?.logos?.small.orEmpty(),
                            showMsoLogo = it?.mso?.options?.showLogo == true,
                            msoUrl = this@TopAppBarViewModel.msoUrl
                        )
                    }
                }
            },
            onError = errorHandler::onError
        )
    }

    private fun populateMgmLogo() {
        runCoroutine(
            scope = viewModelScope,
            block = {
                val settings = getSettings(Unit).extractData()
                setState {
                    // If getSettings or extractData throws, this setState never runs and logo
                    // keeps its previous value.
                    copy(
                        logo = settings.logoPrimary
                    )
                }
            },
            onError = errorHandler::onError
        )
    }
}
