/*
 * Backs a change-email form. Two text fields are checked against the platform email pattern and
 * against each other, and if they pass, a user update is sent through an Rx interactor. Error
 * texts live in observable fields, and one property callback on both inputs wipes them all
 * whenever either input is edited. Because of this, a save attempt that sets an error blocks every
 * later save until the user types again. Success is signalled through a single-shot navigation
 * event, and subscriptions and callbacks are released in onCleared.
 */
package com.norrivan.presentation.settings.profile

import android.content.res.Resources
import android.util.Patterns
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.UpdateUserInteractor
import com.norrivan.domain.interactor.UpdateUserParams
import com.norrivan.domain.model.ApiError
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ChangeEmailViewModel(
    private val updateUser: UpdateUserInteractor,
    private val resources: Resources,
    private val errorHandler: ErrorHandler,
    private val schedulerProvider: SchedulerProvider
) : ViewModel(), ChangeEmailContract.ViewModel {

    override val email: ObservableField<String> = ObservableField()
    override val newEmail: ObservableField<String> = ObservableField()
    override val confirmEmail: ObservableField<String> = ObservableField()
    /**
     * Set to true together with missMatchError, so the view can react once per failed comparison.
     */
    override val showEmailMissmatchError: SingleLiveEvent<Boolean> = SingleLiveEvent()
    override val missMatchError: ObservableField<String> = ObservableField("")
    /**
     * These start as empty strings rather than null, so the isNullOrEmpty gate in onSave passes on
     * the first save.
     */
    override val newEmailValidationError: ObservableField<String?> = ObservableField("")
    override val confirmedNewEmailValidationError: ObservableField<String?> = ObservableField("")
    override val navigateToProfile: SingleLiveEvent<Boolean> = SingleLiveEvent()

    private val subscriptions = CompositeDisposable()

    // Must be initialized before init registers it on the input fields
    private val errorChanged = object : Observable.OnPropertyChangedCallback() {
        // Fires on any change to either input. It also clears API messages stored in
        // missMatchError by handleError.
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            missMatchError.set("")
            newEmailValidationError.set("")
            confirmedNewEmailValidationError.set("")
        }
    }

    init {
        setAddOnPropertyChanged()
    }

    /**
     * Disposes the pending update request and detaches the shared callback from both inputs.
     */
    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
        setRemoveOnProperty()
    }

    override fun onSave() {
        // A null field becomes the text "null" through toString, and that fails the pattern check.
        if (!isValidEmail(newEmail.get().toString())) {
            newEmailValidationError.set(resources.getString(R.string.error_invalid_email))
        }

        if (!isValidEmail(confirmEmail.get().toString())) {
            confirmedNewEmailValidationError.set(resources.getString(R.string.error_invalid_email))
        }

        val areEqual = newEmail.get().toString() == confirmEmail.get().toString()
        if (!areEqual) {
            showEmailMissmatchError.value = true
            missMatchError.set(resources.getString(R.string.error_email_miss_match))
        }

        if (newEmailValidationError.get().isNullOrEmpty() &&
            confirmedNewEmailValidationError.get().isNullOrEmpty() &&
            missMatchError.get().isNullOrEmpty()
        ) {
            // Both fields are equal at this point, so sending confirmEmail is the same as sending
            // newEmail.
            val observable = updateUser.execute(UpdateUserParams(confirmEmail.get()))
                .observeOn(schedulerProvider.postExecutionScheduler)
            subscriptions.add(
                observable.subscribe(
                    {
                        // on success
                    },
                    { e ->
                        when (e) {
                            is ApiError -> handleError(e)
                            else -> errorHandler.onError(e)
                        }
                    },
                    {
                        // Navigation happens on completion, not on an emitted value; the onNext
                        // handler above does nothing.
                        navigateToProfile.value = true
                    }
                )
            )
        }
    }

    private fun isValidEmail(target: CharSequence): Boolean {
        return target.length > 0 && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    private fun setAddOnPropertyChanged() {
        newEmail.addOnPropertyChangedCallback(errorChanged)
        confirmEmail.addOnPropertyChangedCallback(errorChanged)
    }

    private fun setRemoveOnProperty() {
        newEmail.removeOnPropertyChangedCallback(errorChanged)
        confirmEmail.removeOnPropertyChangedCallback(errorChanged)
    }

    private fun handleError(error: ApiError) {
        // Server messages, one per line, are written into the mismatch field, which also blocks
        // further saves until an input changes.
        missMatchError.set(error.messages.joinToString("\n"))
    }
}
