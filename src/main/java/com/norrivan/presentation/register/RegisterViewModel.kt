/*
 * Runs the account-creation screen. It keeps the typed email and password in UI state and
 * registers either through createUser or a Google id token. Both routes then share one success
 * path that reads the session to choose the next screen. Settings requested at construction fill
 * the legal links and password hints. Failures become field, global or dialog messages, or go to
 * the shared error handler. When a purchase is possible outside the link flow, a single
 * purchase-response collector is started before a restore, and each response becomes a navigation
 * effect.
 */
package com.norrivan.presentation.register

import androidx.lifecycle.viewModelScope
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.Step
import com.norrivan.domain.analytics.events.OrderServiceEvent
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.extractData
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.LegalUrls
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.useCase.CreateUser
import com.norrivan.domain.useCase.CreateUserParams
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GoogleSignIn
import com.norrivan.presentation.register.RegisterContract.RegisterAction
import com.norrivan.presentation.register.RegisterContract.RegisterEffect
import com.norrivan.presentation.register.RegisterContract.RegisterUiState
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

class RegisterViewModel(
    private val isOnLinkWithProviderFlow: Boolean,
    private val getSession: GetSession,
    private val trackEvent: TrackEvent,
    private val createUser: CreateUser,
    private val googleSignIn: GoogleSignIn,
    private val getSettings: GetSettings,
    private val purchaseService: PurchaseService,
    private val errorHandler: ErrorHandler,
) : BaseViewModel<RegisterAction, RegisterUiState, RegisterEffect>() {

    /**
     * The settings request starts as soon as the view model is built, so legal links and password
     * hints can load before any user action.
     */
    init {
        populate()
    }

    /**
     * Holds the purchase-response collector so that collectPurchasesStatus can see whether one is
     * still active.
     */
    private var collectPurchaseServiceResponseJob: Job? = null

    override fun setInitialState(): RegisterUiState = RegisterUiState()

    override fun handleViewAction(action: RegisterAction) {
        when (action) {
            is RegisterAction.EmailValueChanged -> setState {
                // Changing the email clears its field error and the global error, so a failed
                // submit's message disappears on edit, while password errors remain.
                copy(
                    email = action.newValue,
                    globalErrorMessage = "",
                    emailErrorMessage = ""
                )
            }

            is RegisterAction.PasswordValueChanged -> setState {
                copy(
                    password = action.newValue,
                    globalErrorMessage = "",
                    passwordErrorMessage = ""
                )
            }

            is RegisterAction.ContinueClicked -> onContinueClicked()
            is RegisterAction.LoginClicked -> setEffect { RegisterEffect.NavigateToLogin }
            is RegisterAction.IdTokenReceived -> onIdTokenReceived(action.token)
            is RegisterAction.OnResume -> onResume()
            is RegisterAction.LegalUrlClicked -> setEffect {
                RegisterEffect.NavigateToWebView(action.url, action.nameResId)
            }

            is RegisterAction.AccountConflictDialogDismissed -> setState {
                // Emptying the message closes the conflict dialog that handleError opened.
                copy(accountConflictErrorMessage = "")
            }
        }
    }

    private fun populate() {
        // If settings fail, the generic handler takes the error and legalUrls and passwordIndications
        // keep their initial values.
        runCoroutine(viewModelScope, ::getSettingsData, errorHandler::onError)

    }

    /**
     * The Google token goes through googleSignIn, and the shared success path runs only if
     * extractData returns; anything thrown goes to handleSignInProviderError.
     */
    private fun onIdTokenReceived(idToken: String) {
        runCoroutine(viewModelScope, {

            googleSignIn(idToken).extractData()

            handleRegistrationSuccess()
        }, onError = ::handleSignInProviderError)
    }

    private fun handleSignInProviderError(throwable: Throwable) {

        // An AccountMismatchError shows only its first message as the global error; with an empty
        // message list nothing is shown.
        when (throwable) {

            is AccountMismatchError -> throwable.messages.firstOrNull()?.let {
                setState {
                    copy(globalErrorMessage = it)
                }
            }

            else -> errorHandler.onError(throwable)
        }
    }


    private fun onContinueClicked() {

        runCoroutine(viewModelScope, {

            // Email and password are read from the current state when the coroutine runs, so they
            // reflect the latest edits, and termsOfService is always sent as 1.
            val params =
                CreateUserParams(
                    password = uiState.value.password,
                    email = uiState.value.email,
                    termsOfService = 1
                )

            createUser(params).extractData()

            handleRegistrationSuccess()

        }, onError = ::handleError)
    }

    /**
     * Shared by the email and Google routes. It enqueues the account-details step, then fetches
     * the session. If subscriptions can't be bought, the activity closes with the user. In the
     * link flow it goes to the provider choice. Otherwise it checks purchases.
     */
    private suspend fun handleRegistrationSuccess() {

        trackEvent.enqueue(OrderServiceEvent(Step.ACCOUNT_DETAILS_STEP))

        val session = getSession(Unit).extractData()

        if (!session.canPurchaseSubscription) {

            setEffect { RegisterEffect.CloseActivityWithUser }

        } else

            if (isOnLinkWithProviderFlow)

                setEffect { RegisterEffect.NavigateToChooseMso }
            else {
                // The collector is set up before restorePurchase is called so the restore's
                // response has a subscriber.
                collectPurchasesStatus()
                purchaseService.restorePurchase()
            }
    }

    /**
     * A ConflictError joins all its messages with newlines into the dialog text. NetworkError and
     * unlisted errors go to the shared handler.
     */
    private fun handleError(error: Throwable) {

        when (error) {
            is ConflictError -> setState {
                copy(accountConflictErrorMessage = error.messages.joinToString("\n"))
            }

            is NetworkError -> errorHandler.onError(error)

            is ApiError -> {

                // Each ApiError entry is routed by its source. A later entry with the same source
                // overwrites the earlier message, and any unknown source goes to globalErrorMessage.
                for (it in error.errors) {

                    // For example, source "email" with details ["too short", "no digit"] sets
                    // emailErrorMessage to "too short\nno digit".
                    val errorMp = it.details
                        .joinToString("\n")

                    setState {

                        when (it.source) {
                            "email" -> copy(emailErrorMessage = errorMp)
                            "password" -> copy(passwordErrorMessage = errorMp)
                            else -> copy(globalErrorMessage = errorMp)
                        }
                    }
                }
            }

            else -> errorHandler.onError(error)
        }
    }

    private suspend fun getSettingsData() {
        // Privacy policy and terms of use are paired into LegalUrls in that order, and the
        // password policy becomes the on-screen hints.
        val settings = getSettings(Unit).extractData()

        setState {
            copy(
                legalUrls = LegalUrls(settings.privacyPolicy, settings.termsOfUse),
                passwordIndications = settings.passwordPolicy
            )
        }
    }

    private fun onResume() {

        // A screen-view event is queued on every resume, so returning to the screen logs it again.
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.CREATE_ACCOUNT))
    }

    private fun collectPurchasesStatus() {

        // Only one collector of purchase responses at a time
        if (collectPurchaseServiceResponseJob?.isActive == true) return

        collectPurchaseServiceResponseJob = runCoroutineJob(viewModelScope, {

            // collectLatest cancels unfinished handling of an older response when a newer one
            // arrives.
            purchaseService.response.collectLatest {
                when (it) {
                    is PurchaseServiceResponse.Success -> when (it.screen) {
                        // DEFAULT_ENTITLED closes with the user, OFFERS opens plan choice, and any
                        // other screen is only recorded with no navigation.
                        StartupScreen.DEFAULT_ENTITLED ->
                            setEffect { RegisterEffect.CloseActivityWithUser }

                        StartupScreen.OFFERS ->
                            setEffect { RegisterEffect.NavigateToChoosePlan }

                        else -> recordPurchaseNavigationException(
                            javaClass.name,
                            it.screen.toString()
                        )
                    }

                    is PurchaseServiceResponse.Error -> {
                        // On a purchase error the toast effect is set first, then the close
                        // effect, so the message is shown before the activity ends.
                        setEffect {
                            RegisterEffect.ShowToastMessage(
                                it.message
                            )
                        }

                        setEffect { RegisterEffect.CloseActivityWithUser }
                    }
                }
            }
        }, onError = errorHandler::onError)
    }
}
