/*
 * Drives a login screen by turning typed credentials into a login request and routing any failure
 * into per-field or global error text. onLogin disables the button and runs the request in
 * viewModelScope. On success it calls the overridable onSessionFetchComplete. On failure it sorts
 * unauthorized errors by source, and sends anything else to the shared error handler. Two
 * collectors started at construction watch the credential fields and clear all messages as soon as
 * the user edits after an error.
 */
package com.norrivan.presentation.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.LoggedInUser
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.domain.interactor.LoginInteractor
import com.norrivan.domain.interactor.LoginParams
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler

import io.reactivex.exceptions.CompositeException

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

@Suppress("EXPERIMENTAL_API_USAGE")
abstract class BaseLoginViewModel(
    private val trackEvent: TrackEventInteractor,
    private val getSettings: GetSettingsInteractor,
    private val errorHandler: ErrorHandler,
    private val login: LoginInteractor
) : ViewModel(), BaseLoginContract.ViewModel {

    /**
     * Declared above the init block so it is already set when the collectors start; Kotlin runs
     * initializers in source order.
     */
    final override val credentials = CredentialsViewModel()

    /**
     * With no replay or buffer, a URL emitted while nothing collects is dropped, not delivered
     * later.
     */
    override val navigateToUrl = MutableSharedFlow<String>()
    /**
     * An empty string means no error; isCredentialsError and resetErrorMessages both rely on that.
     */
    override val globalErrorMessages = MutableStateFlow("")
    override val passwordErrorMessages = MutableStateFlow("")
    override val emailErrorMessages = MutableStateFlow("")
    override val isLoggedIn = MutableStateFlow(false)
    override val loginButtonEnabled = MutableStateFlow(true)
    override val isPasswordTextVisible = MutableStateFlow(false)

    init {
        collectCredentialsState()
    }

    override fun sendScreenEvent() {
        trackEvent.enqueue(ViewInterfaceEvent(EventScreen.LOG_IN))
    }

    override fun onForgotYourPassword() {
        viewModelScope.runCoroutine({
            val forgotPasswordUrl = getSettings.executeCoroutine(Unit).forgotPasswordUrl
            navigateToUrl.emit(forgotPasswordUrl)
        }, errorHandler::onError)
    }

    override fun onLogin() {
        // Stays disabled until the error branch or onSessionFetchComplete sets it back to true.
        loginButtonEnabled.value = false
        viewModelScope.runCoroutine(
            {
                val user = login.executeCoroutine(
                    LoginParams(
                        credentials.email.value,
                        credentials.password.value
                    )
                )
                onSessionFetchComplete(user)
            },
            { error ->
                loginButtonEnabled.value = true
                // Only the UnauthorizedError members of a composite are shown; any other member is
                // ignored, and nothing goes to errorHandler.
                if (error is CompositeException) {
                    error.exceptions.forEach { throwable ->
                        if (throwable is UnauthorizedError) {
                            handleError(throwable)
                        }
                    }
                } else if (error is UnauthorizedError) {
                    handleError(error)
                } else {
                    errorHandler::onError.invoke(error)
                }
            }
        )
    }

    override fun onHidePasswordClicked() {
        isPasswordTextVisible.value = false
    }

    override fun onShowPasswordClicked() {
        isPasswordTextVisible.value = true
    }

    /**
     * Subclasses that override this must set loginButtonEnabled back themselves if they skip the
     * super call.
     */
    open suspend fun onSessionFetchComplete(user: LoggedInUser) {
        isLoggedIn.value = true
        loginButtonEnabled.value = true
    }

    private fun handleError(error: ApiError) {
        // Details are joined with newlines. For example, an item with source "email" and details
        // ["a", "b"] sets the email text to "a\nb". A later item with the same source overwrites
        // an earlier one.
        error.errors.forEach { errorItem ->
            when (errorItem.source) {
                PASSWORD ->
                    passwordErrorMessages.value =
                        errorItem.details.joinToString("\n")
                EMAIL ->
                    emailErrorMessages.value =
                        errorItem.details.joinToString("\n")
                else ->
                    globalErrorMessages.value =
                        errorItem.details.joinToString("\n")
            }
        }
    }

    private fun collectCredentialsState() {
        viewModelScope.runCoroutine({
            // collectLatest cancels the handler for an older value when a newer one arrives. Each
            // edit clears all three messages only if one is set, which avoids redundant writes.
            credentials.email.collectLatest {
                if (isCredentialsError()) {
                    resetErrorMessages()
                }
            }
        }, errorHandler::onError)

        viewModelScope.runCoroutine({
            credentials.password.collectLatest {
                if (isCredentialsError()) {
                    resetErrorMessages()
                }
            }
        }, errorHandler::onError)
    }

    /**
     * True when any of the three messages is non-empty.
     */
    private fun isCredentialsError() =
        globalErrorMessages.value != "" || emailErrorMessages.value != "" || passwordErrorMessages.value != ""

    private fun resetErrorMessages() {
        globalErrorMessages.value = ""
        emailErrorMessages.value = ""
        passwordErrorMessages.value = ""
    }

    companion object {
        /**
         * Compared against the source of each error item; any other source counts as a global
         * error.
         */
        const val PASSWORD = "password"
        const val EMAIL = "email"
    }
}
