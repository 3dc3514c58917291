/*
 * Sends the edited first name, last name and zip code to the update-user interactor and signals a
 * return to the profile once the update finishes. onSave reads the three fields at call time,
 * switches results onto the post-execution scheduler and passes any error to the error handler.
 * The running update is kept in the composite disposable.
 */
package com.norrivan.presentation.settings.profile

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.UpdateUserInteractor
import com.norrivan.domain.interactor.UpdateUserParams
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

abstract class BasePersonalInfoViewModel(
    private val updateUser: UpdateUserInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
) : ViewModel(), PersonalInfoContract.ViewModel {

    override val firstName = ObservableField<String>()
    override val lastName = ObservableField<String>()
    override val zipCode = ObservableField<String>()
    override val navigateToProfile = SingleLiveEvent<Boolean>()
    val hasZipCode = ObservableField<Boolean>()

    private val subscriptions = CompositeDisposable()

    override fun onSave() {
        // Cleared first so that a true value is only posted by this save's completion, not left
        // over from an earlier one.
        navigateToProfile.value = false

        subscriptions.add(updateUser.execute(
                UpdateUserParams(
                        firstName = firstName.get(),
                        lastName = lastName.get(),
                        zipcode = zipCode.get()
                )
            )
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({}, { errorHandler.onError(it) }) {
                // Completion callback: it runs only when the update finishes without error, so a
                // failed save never navigates.
                navigateToProfile.value = true
            }
        )
    }

}
