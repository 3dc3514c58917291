/*
 * Backs the personal-info edit form: the three ObservableFields hold the entered values, and
 * onSave sends their current contents to UpdateUserInteractor. The result is observed on the
 * post-execution scheduler, failures go to ErrorHandler, and navigateToProfile is set to true only
 * on completion.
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

class PersonalInfoViewModel(
    private val updateUser: UpdateUserInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
) : ViewModel(), PersonalInfoContract.ViewModel {

    override val firstName = ObservableField<String>()
    override val lastName = ObservableField<String>()
    override val zipCode = ObservableField<String>()
    override val navigateToProfile = SingleLiveEvent<Boolean>()

    private val subscriptions = CompositeDisposable()

    override fun onSave() {
        // Resets the flag before each save, so the true below marks only this save's completion.
        navigateToProfile.value = false
        subscriptions.add(updateUser.execute(
            UpdateUserParams(
                firstName = firstName.get(),
                lastName = lastName.get(),
                zipcode = zipCode.get()
            )
        )
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({}, { errorHandler.onError(it) }, {
                // Only the completion callback sets true; an error leaves the flag false.
                navigateToProfile.value = true
            }))
    }

}
