/*
 * Runs the login screen: it turns user actions into UI state updates and one-shot effects, and
 * signs the user in with email and password plus an integrity token, or with a Google or Amazon
 * token. Construction starts two background loads, one for settings (the FAQ link, then the end of
 * loading) and one for the session's age restriction. Each successful sign-in then follows the
 * same rule. A user who can buy a subscription has purchase responses collected and purchases
 * restored, and each response becomes navigation or a toast before closing. Anyone else leaves
 * startup with the user.
 */
package com.norrivan.presentation.login

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.LoginWithIntegrityToken
import com.norrivan.domain.LoginWithIntegrityTokenParams
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.useCase.AmazonSignIn
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GoogleSignIn
import com.norrivan.presentation.core.MgmIntegrityTokenProvider
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.BaseViewModel
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.builders.runCoroutineJob
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.recordPurchaseNavigationException
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.norrivan.presentationcommon.purchase.PurchaseServiceResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest

/**
 * The type arguments fix which action, state and effect classes handleViewAction, setState and
 * setEffect work with.
 */
class LoginViewModel(
    private val trackEvent: TrackEvent,
    private val getSettings: GetSettings,
    private val getSession: GetSession,
    private val loginWithIntegrityToken: LoginWithIntegrityToken,
    private val mgmIntegrityTokenProvider: MgmIntegrityTokenProvider,
    private val googleSignIn: GoogleSignIn,
    private val amazonSignIn: AmazonSignIn,
    private val purchaseService: PurchaseService,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<LoginContract.LoginAction, LoginContract.LoginUiState, LoginContract.LoginEffect>() {

    /**
     * Set to true by the first ErrorMessageReceived and never reset in this class, so it stays
     * true for the rest of this view model's life.
     */
    private var wasErrorDisplayed: Boolean = false
    /**
     * Holds the one purchase-response collector; collectPurchasesStatus only replaces it once it
     * is no longer active, so repeated sign-ins do not stack collectors that would each emit the
     * same navigation effects.
     */
    private var collectPurchaseServiceResponseJob: Job? = null

    init {
        // isLoading is cleared only when settings load succeeds; on failure the shared handler
        // runs and isLoading keeps whatever setInitialState gave it.
        viewModelScope.runCoroutine(
            block = {
                getSettings(Unit).extractData().also {
                    setState {
                        copy(faqsUrl = it.faqsUrl, isLoading = false)
                    }
                }
            },
            errorHandler = errorHandler::onError,
        )

        // Runs as its own coroutine, so a session failure neither blocks nor undoes the settings
        // update above.
        getAgeRestriction()
    }

    override fun setInitialState() = LoginContract.LoginUiState()

    override fun handleViewAction(action: LoginContract.LoginAction) {
        // Editing email or password clears the global error and that field's error, so messages
        // from a failed login disappear as soon as the user types.
        when (action) {
            is LoginContract.LoginAction.EmailValueChanged ->
                setState { copy(email = action.newValue, globalErrorMessage = "", emailErrorMessage = "") }

            is LoginContract.LoginAction.PasswordValueChanged ->
                setState { copy(password = action.newValue, globalErrorMessage = "", passwordErrorMessage = "") }

            is LoginContract.LoginAction.SeeAvailableOffersClicked ->
                setEffect { LoginContract.LoginEffect.NavigateToChoosePlanScreen() }

            is LoginContract.LoginAction.FaqsClicked -> setEffect { LoginContract.LoginEffect.NavigateToWebView(action.url) }

            is LoginContract.LoginAction.GoogleIdTokenReceived -> {
                onGoogleIdTokenReceived(action.token)
            }
            is LoginContract.LoginAction.AmazonAccessTokenReceived -> {
                onAmazonIdTokenReceived(action.accessToken)
            }
            is LoginContract.LoginAction.LoginClicked -> onLogin()
            is LoginContract.LoginAction.OnResume -> sendScreenEvent()
            is LoginContract.LoginAction.ForgotYourPasswordClicked -> onForgotYourPassword()
            is LoginContract.LoginAction.SignInWithAppleButtonClicked -> {
                setEffect { LoginContract.LoginEffect.NavigateToSignInWithAppleScreen }
            }
            is LoginContract.LoginAction.BackButtonClicked -> {
                setEffect { LoginContract.LoginEffect.CloseStartupActivity }
            }
            is LoginContract.LoginAction.ErrorMessageReceived -> onErrorMessageReceived(action.message)
        }
    }

    // Only the first received message is shown; any later one clears the error.
    private fun onErrorMessageReceived(errorMessage: String) {
        if(wasErrorDisplayed.not()) {
            setState { copy(globalErrorMessage = errorMessage) }
            wasErrorDisplayed = true
        } else {
            setState { copy(globalErrorMessage = "") }
        }
    }

    /**
     * Sent on every OnResume, so each return to the screen is counted as a new view.
     */
    private fun sendScreenEvent() {
        trackEvent.enqueue(ViewInterfaceEvent(screen = EventScreen.LOG_IN))
    }

    /**
     * The provider token is exchanged for a device session; the rest repeats the branch in
     * onSessionFetchComplete.
     */
    private fun onGoogleIdTokenReceived(idToken: String) {
        viewModelScope.runCoroutine(
            block = {
                val deviceSession = googleSignIn(idToken).extractData()
                if (deviceSession.canPurchaseSubscription) {
                    // The collector is set up before the restore is requested, so it is already in
                    // place for the response the restore produces.
                    collectPurchasesStatus()
                    purchaseService.restorePurchase()
                } else {
                    setEffect { LoginContract.LoginEffect.CloseStartupActivityWithUser }
                }
            },
            errorHandler = this::handleSignInProviderError,
        )
    }

    /**
     * Same flow as the Google path, with the Amazon access token instead of an ID token.
     */
    private fun onAmazonIdTokenReceived(accessToken: String) {
        viewModelScope.runCoroutine(
            block = {
                val deviceSession = amazonSignIn(accessToken).extractData()
                if (deviceSession.canPurchaseSubscription) {
                    collectPurchasesStatus()
                    purchaseService.restorePurchase()
                } else {
                    setEffect { LoginContract.LoginEffect.CloseStartupActivityWithUser }
                }
            },
            errorHandler = this::handleSignInProviderError,
        )
    }

    /**
     * An AccountMismatchError shows only its first message; with an empty message list nothing is
     * shown and the shared handler is not called either.
     */
    private fun handleSignInProviderError(throwable: Throwable) {
        if (throwable is AccountMismatchError) {
            throwable.messages.firstOrNull()?.let {
                setState { copy(globalErrorMessage = it) }
            }
        } else {
            errorHandler.onError(throwable)
        }
    }

    /**
     * The reset URL is read from settings again on each click instead of from state, so a failed
     * startup load does not stop this link from working.
     */
    private fun onForgotYourPassword() {
        viewModelScope.runCoroutine(
            block = {
                getSettings(Unit).extractData().forgotPasswordUrl.let { forgotPasswordUrl ->
                    setEffect { LoginContract.LoginEffect.OpenBrowser(forgotPasswordUrl) }
                }
            },
            errorHandler = errorHandler::onError,
        )
    }

    private fun onLogin() {
        // Email and password are read from uiState inside the token callback, so they are the
        // values current when the token arrives, not when the button was pressed.
        mgmIntegrityTokenProvider.requestToken { integrityToken ->
            viewModelScope.runCoroutine(
                block = {
                    loginWithIntegrityToken(
                        LoginWithIntegrityTokenParams(
                            email = uiState.value.email,
                            password = uiState.value.password,
                            integrityToken = integrityToken,
                        )
                    )
                    .extractData().also {
                        onSessionFetchComplete(it)
                    }
                },
                errorHandler = { throwable ->
                    when (throwable) {
                        is UnauthorizedError -> handleError(throwable)
                        else -> errorHandler.onError(throwable)
                    }
                },
            )
        }
    }

    /**
     * Reached only for UnauthorizedError; other login failures go to the shared error handler.
     * Each detail list is joined with newlines, e.g. source "email" with ["a", "b"] gives
     * emailErrorMessage "a\nb". Sources other than "password" and "email" go to globalErrorMessage.
     * If several entries share a source, the last one wins.
     */
    private fun handleError(error: ApiError) {
        // Fields named by no entry keep their old text; for example, an error only for "email"
        // leaves passwordErrorMessage as it was.
        error.errors.forEach { errorDetail ->
            setState {
                errorDetail.details.joinToString("\n").let { messages ->
                    when (errorDetail.source) {
                        "password" -> copy(passwordErrorMessage = messages)
                        "email" -> copy(emailErrorMessage = messages)
                        else -> copy(globalErrorMessage = messages)
                    }
                }
            }
        }
    }

    /**
     * canPurchaseSubscription picks the path: true waits for the purchase service to decide where
     * to go, false closes startup at once with the user.
     */
    private fun onSessionFetchComplete(loggedInUser: LoggedInUser) {
        if (loggedInUser.canPurchaseSubscription) {
            collectPurchasesStatus()
            purchaseService.restorePurchase()
        } else {
            setEffect { LoginContract.LoginEffect.CloseStartupActivityWithUser }
        }
    }

    /**
     * ageRestricted comes from the current session and is stored without any change.
     */
    private fun getAgeRestriction() {
        viewModelScope.runCoroutine(
            block = {
                getSession(Unit).extractData().let {
                    setState { copy(ageRestricted = it.ageRestricted) }
                }
            },
            errorHandler = errorHandler::onError,
        )
    }

    private fun collectPurchasesStatus() {
        // A null job means nothing has collected yet; a finished or cancelled job reports isActive
        // false, and in both cases a fresh collector is launched.
        collectPurchaseServiceResponseJob.let { job ->
            if (job == null || job.isActive.not()) {
                collectPurchaseServiceResponseJob = viewModelScope.runCoroutineJob(
                    block = {
                        purchaseService.response.collectLatest { response ->
                            when (response) {
                                is PurchaseServiceResponse.Success -> {
                                    when (response.screen) {
                                        // OFFERS opens the plan chooser with startPurchase set, so
                                        // that screen can begin buying instead of just listing
                                        // plans.
                                        StartupScreen.OFFERS -> {
                                            setEffect {
                                                LoginContract.LoginEffect.NavigateToChoosePlanScreen(
                                                    startPurchase = true
                                                )
                                            }
                                        }
                                        StartupScreen.DEFAULT_ENTITLED -> {
                                            setEffect { LoginContract.LoginEffect.CloseStartupActivityWithUser }
                                        }
                                        StartupScreen.DEFAULT -> {
                                            setEffect { LoginContract.LoginEffect.CloseStartupActivity }
                                        }
                                        else -> {
                                            // Any other screen causes no navigation; the class
                                            // name and the screen's text are recorded, and the
                                            // user stays on this screen.
                                            this@LoginViewModel::class.java.name.let { className ->
                                                response.screen.toString().let { message ->
                                                    recordPurchaseNavigationException(className, message)
                                                }
                                            }
                                        }
                                    }
                                }
                                is PurchaseServiceResponse.Error -> {
                                    // The toast effect goes out before the close effect, so the
                                    // failure message is queued before the startup activity is
                                    // closed.
                                    setEffect {
                                        LoginContract.LoginEffect.ShowToastMessage(
                                            response.message,
                                        )
                                    }
                                    setEffect { LoginContract.LoginEffect.CloseStartupActivity }
                                }
                            }
                        }
                    },
                    errorHandler = errorHandler::onError,
                )
            }
        }
    }
}
