/*
 * Drives sign-in with Apple at startup. On creation it reads the session token and the
 * environment, builds the Apple authorize URL and the success URL, and puts both in state for the
 * screen. The screen reports the result as a StatusReceived action carrying a status and an error
 * message. On success, if the refreshed session allows a subscription purchase, it starts
 * collecting purchase responses, asks the purchase service to restore purchases, and turns each
 * response into a navigation effect. Otherwise it emits close or login effects. Every coroutine
 * sends its errors to errorHandler.
 */
package com.norrivan.presentation.login.signInWithApple

import androidx.lifecycle.viewModelScope

import com.norrivan.data.dataStore.EnvironmentDataStore
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.domain.extractData
import com.norrivan.domain.model.Environment.PROD
import com.norrivan.domain.useCase.GetSession
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleContract.AppleSignInEffect
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleContract.AppleSignInEffect.CloseStartupActivity
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleContract.AppleSignInEffect.NavigateToLogin
import com.norrivan.presentation.login.signInWithApple.SignInWithAppleContract.AppleSignInState
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.recordPurchaseNavigationException
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.norrivan.presentationcommon.purchase.PurchaseServiceResponse

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull

class SignInWithAppleViewModel(
    private val sessionDataStore: SessionDataStore,
    private val environmentDataStore: EnvironmentDataStore,
    internal val getSession: GetSession,
    internal val purchaseService: PurchaseService,
    private val errorHandler: ErrorHandler
) :
    BaseViewModel<
            SignInWithAppleContract.AppleSignInAction,
            SignInWithAppleContract.AppleSignInState,
            SignInWithAppleContract.AppleSignInEffect
            >() {

    // Builds the Apple authorize URL and the success URL once, when the view model is created. Any
    // failure goes to errorHandler and leaves authUrl and redirectUrl at their initial state.
    init {
        // The session token is passed as the state parameter. Example: in PROD, tld is empty and
        // blcTLD is PROD_ENV_TLD, so the redirect host is PROD.url followed by SLD and
        // PROD_ENV_TLD. In another environment, tld becomes "." plus env.value. blcTLD depends on
        // comparing urls, not the environment itself, so any environment whose url equals PROD.url
        // also gets PROD_ENV_TLD.
        runCoroutine(
            scope = viewModelScope,
            block = {
                val state = sessionDataStore.sessionToken.firstOrNull() ?: ""
                val env = environmentDataStore.getEnvironment().firstOrNull() ?: PROD
                val tld = if (env == PROD) "" else ".${env.value}"
                val blcTLD = if (env.url == PROD.url) PROD_ENV_TLD else QA_ENV_TLD
                val redirectUri = "https://${env.url}$SLD$blcTLD/auth/apple"
                val authUrl =
                    "$AUTH_URL?client_id=$CLIENT_ID&redirect_uri=$redirectUri&response_type=code%20id_token" +
                            "&response_mode=$RESPONSE_MODE&scope=$SCOPE&state=$state"
                val successUrl = "https://www$tld$SLD$blcTLD/login-apple-for-android"
                setState { copy(authUrl = authUrl, redirectUrl = successUrl) }
            },
            onError = { throwable -> errorHandler::onError.invoke(throwable) }
        )
    }

    // authUrl and redirectUrl keep their defaults until the init coroutine sets them.
    override fun setInitialState() = AppleSignInState()

    // StatusReceived is the only action handled.
    override fun handleViewAction(action: SignInWithAppleContract.AppleSignInAction) {
        when (action) {
            is SignInWithAppleContract.AppleSignInAction.StatusReceived -> onStatusReceived(
                action.status,
                action.errorMessage
            )
        }
    }

    // A status other than STATUS_SUCCESS or STATUS_FAILURE does nothing. errorMessage is used only
    // on failure.
    private fun onStatusReceived(status: String, errorMessage: String) {
        runCoroutine(
            scope = viewModelScope,
            block = {
                when (status) {
                    // The collector is started before restorePurchase so that responses produced
                    // by the restore are observed.
                    STATUS_SUCCESS -> if (getSession.invalidate().extractData().canPurchaseSubscription) {
                        collectPurchasesStatus()
                        purchaseService.restorePurchase()
                    } else {
                        setEffect { AppleSignInEffect.CloseStartupActivityWithUser }
                    }

                    // The invalidate result is ignored here. Login navigation is emitted before
                    // the startup activity is closed.
                    STATUS_FAILURE -> {
                        getSession.invalidate()
                        setEffect { NavigateToLogin(errorMessage) }
                        setEffect { CloseStartupActivity }
                    }
                }
            },
            onError = { throwable -> errorHandler::onError.invoke(throwable) }
        )
    }

    // Holds the current purchase-response collector, so repeated success statuses do not start a
    // second one.
    private var collectPurchaseServiceResponseJob: Job? = null

    internal fun collectPurchasesStatus() {
        // A new collector starts only when none exists or the previous job is no longer active.
        if (collectPurchaseServiceResponseJob != null && collectPurchaseServiceResponseJob!!.isActive) return
        // collectLatest cancels handling of an earlier response if a newer one arrives while it is
        // still running.
        collectPurchaseServiceResponseJob = runCoroutineJob(
            scope = viewModelScope,
            block = {
                purchaseService.response.collectLatest { response ->
                    when (response) {
                        is PurchaseServiceResponse.Success -> when (response.screen) {
                            // Each Success screen maps to one effect. Any other screen value is
                            // recorded with this class name instead of navigating.
                            StartupScreen.DEFAULT_ENTITLED -> setEffect { AppleSignInEffect.CloseStartupActivityWithUser }
                            StartupScreen.DEFAULT -> setEffect { CloseStartupActivity }
                            StartupScreen.OFFERS -> setEffect { AppleSignInEffect.NavigateToChoosePlanScreen }
                            else -> recordPurchaseNavigationException(
                                this@SignInWithAppleViewModel.javaClass.name,
                                response.screen.toString()
                            )
                        }

                        is PurchaseServiceResponse.Error -> {
                            // The toast effect is emitted before the close effect, so the message
                            // is queued first.
                            setEffect { AppleSignInEffect.ShowToastMessage(response.message) }
                            setEffect { CloseStartupActivity }
                        }
                    }

                }
            },
            onError = errorHandler::onError
        )
    }

    companion object {
        /**
         * These two names are public, unlike the status values, which are only compared inside
         * onStatusReceived.
         */
        const val ERROR_MESSAGE_QUERY_PARAM = "error_message"
        const val STATUS_QUERY_PARAM = "status"
        private const val STATUS_SUCCESS = "success"
        private const val STATUS_FAILURE = "failure"
        /**
         * PROD_ENV_TLD and QA_ENV_TLD are appended after SLD to form both URL hosts.
         */
        private const val PROD_ENV_TLD = ".example"
        private const val QA_ENV_TLD = ".services.example"
        private const val SLD = ".streamsite"

        private const val AUTH_URL = "https://appleid.apple.com/auth/authorize"
        private const val CLIENT_ID = "YOUR_APPLE_CLIENT_ID"
        private const val RESPONSE_MODE = "form_post"
        private const val SCOPE = "email"
    }
}
