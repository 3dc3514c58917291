/*
 * Runs the change-password form: three data-bound input fields are checked locally, error texts
 * are shown through bound fields, and a valid form is sent through the interactor. The shared
 * errorChanged callback is registered on all three inputs in init and removed in onCleared, so any
 * edit clears every error message, server ones included. onSave sets error texts first and only
 * sends the request when none of them is non-empty. Results are observed on the post-execution
 * scheduler; AccountMismatchError messages go to globalErrorMessages, other failures go to
 * errorHandler, and completion fires navigateToProfile.
 */
package com.norrivan.presentation.settings.profile

import android.content.res.Resources
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.ChangePasswordInteractor
import com.norrivan.domain.interactor.ChangePasswordParams
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ChangePasswordViewModel(
    private val changePassword: ChangePasswordInteractor,
    private val resources: Resources,
    private val errorHandler: ErrorHandler,
    private val schedulerProvider: SchedulerProvider
) : ViewModel(), ChangePasswordContract.ViewModel {

    override val currentPassword: ObservableField<String> = ObservableField()
    override val newPassword: ObservableField<String> = ObservableField()
    override val confirmNewPassword: ObservableField<String> = ObservableField()
    /**
     * Error fields start as "" rather than null, so the isNullOrEmpty checks in onSave read them
     * as "no error" before any validation has run.
     */
    override val globalErrorMessages: ObservableField<String> = ObservableField("")
    override val newPasswordErrorMessage: ObservableField<String> = ObservableField("")
    override val confirmNewPasswordErrorMessage: ObservableField<String> = ObservableField("")
    override val showPasswordMissmatchError: SingleLiveEvent<Boolean> = SingleLiveEvent()
    override val missMatchError: ObservableField<String> = ObservableField("")
    override val isCurrentPasswordTextVisible: SingleLiveEvent<Boolean> = SingleLiveEvent()
    override val isNewPasswordTextVisible: SingleLiveEvent<Boolean> = SingleLiveEvent()
    override val isConfirmedNewPasswordTextVisible: SingleLiveEvent<Boolean> = SingleLiveEvent()
    override val navigateToProfile: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * Holds the password request; clearing it in onCleared stops a pending result from touching
     * fields or events after the ViewModel is gone.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * One callback is shared by all three inputs and resets all four error strings. An error set
     * by onSave stays until the user edits a field, so pressing save again without editing still
     * returns early.
     */
    private val errorChanged = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            globalErrorMessages.set("")
            missMatchError.set("")
            newPasswordErrorMessage.set("")
            confirmNewPasswordErrorMessage.set("")
        }
    }

    init {
        setAddOnPropertyChanged()
    }

    override fun onShowHideCurrentPasswordClicked() {
        // A null value, meaning never toggled, counts as hidden, so the first click sets true and
        // the next sets false.
        isCurrentPasswordTextVisible.value = isCurrentPasswordTextVisible.value != true
    }

    override fun onShowHideNewPasswordClicked() {
        isNewPasswordTextVisible.value = isNewPasswordTextVisible.value != true
    }

    override fun onShowHideConfirmPasswordClicked() {
        isConfirmedNewPasswordTextVisible.value = isConfirmedNewPasswordTextVisible.value != true
    }

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
        setRemoveOnProperty()
    }

    override fun onSave() {
        // An untouched field holds null, and null.toString() is "null" with length 4, so it still
        // fails the 6-character minimum; a password of exactly 6 characters passes.
        if (newPassword.get().toString().length < 6)
            newPasswordErrorMessage.set(resources.getString(R.string.error_password_min_length))
        if (confirmNewPassword.get().toString().length < 6)
            confirmNewPasswordErrorMessage.set(resources.getString(R.string.error_password_min_length))
        // Compared as strings after toString(), so two untouched fields both read "null" and count
        // as equal here, but the length checks above have already flagged them.
        val areEqual = newPassword.get().toString() == confirmNewPassword.get().toString()
        if (!areEqual) {
            showPasswordMissmatchError.value = true
            missMatchError.set(resources.getString(R.string.error_password_miss_match))
        }

        // Any validation error blocks the request
        if (!newPasswordErrorMessage.get()
                .isNullOrEmpty() || !confirmNewPasswordErrorMessage.get()
                .isNullOrEmpty() || !missMatchError.get().isNullOrEmpty()
        ) return

        // confirmNewPassword is sent as the new password; by this point it equals newPassword,
        // because the mismatch check above returns early otherwise.
        subscriptions.add(
            changePassword.execute(
                ChangePasswordParams(
                    newPassword = confirmNewPassword.get().orEmpty(),
                    oldPassword = currentPassword.get().orEmpty()
                )
            )
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    {},
                    { e ->
                        if (e is AccountMismatchError) handleError(e)
                        else errorHandler.onError(e)

                    },
                    {
                        // Only the completion callback navigates; emitted items are ignored by the
                        // empty first lambda.
                        navigateToProfile.value = true
                    }
                )
        )
    }

    private fun setAddOnPropertyChanged() {
        currentPassword.addOnPropertyChangedCallback(errorChanged)
        newPassword.addOnPropertyChangedCallback(errorChanged)
        confirmNewPassword.addOnPropertyChangedCallback(errorChanged)
    }

    private fun setRemoveOnProperty() {
        currentPassword.removeOnPropertyChangedCallback(errorChanged)
        newPassword.removeOnPropertyChangedCallback(errorChanged)
        confirmNewPassword.removeOnPropertyChangedCallback(errorChanged)
    }

    private fun handleError(error: ApiError) {
        globalErrorMessages.set(error.messages.joinToString("\n"))
    }
}
