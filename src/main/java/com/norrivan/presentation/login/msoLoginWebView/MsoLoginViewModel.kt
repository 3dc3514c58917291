/*
 * Turns the login-completed action into a session refresh followed by a close effect. On
 * OnLoginCompleted it runs a coroutine in viewModelScope that invalidates the session, reads the
 * entitled flag from the returned data and emits CloseActivity. Errors go to errorHandler.onError,
 * and in that case no effect is sent.
 */
package com.norrivan.presentation.login.msoLoginWebView

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginContract.MsoLoginAction
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginContract.MsoLoginEffect
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginContract.MsoLoginEffect.CloseActivity
import com.norrivan.presentation.login.msoLoginWebView.MsoLoginContract.MsoLoginState
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

internal class MsoLoginViewModel(
    private val getSession: GetSession,
    private val errorHandler: ErrorHandler
) : BaseViewModel<MsoLoginAction, MsoLoginState, MsoLoginEffect>() {

    override fun setInitialState(): MsoLoginState = MsoLoginState

    override fun handleViewAction(action: MsoLoginAction) {
        when (action) {
            MsoLoginAction.OnLoginCompleted -> runCoroutine(
                scope = viewModelScope,
                block = {
                    val entitled = getSession.invalidate().extractData().entitled ?: false
                    setEffect { CloseActivity(entitled) }
                },
                onError = errorHandler::onError
            )
        }
    }
}
