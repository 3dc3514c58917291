/*
 * Loads the session and user details into bound observable fields for a profile screen and turns
 * button presses into one-shot navigation events. refresh starts both loads, and each result
 * arrives on the post-execution scheduler. Failures go to the error handler. The session load also
 * sets the flag that decides whether the password button leads to creating or to changing a
 * password. Until that load succeeds, onChangePassword chooses changing. All subscriptions are
 * cleared with the view model.
 */
package com.norrivan.presentation.settings.profile

import android.content.res.Resources
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetUserDetailsInteractor
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseProfileViewModel(
    private val resources: Resources,
    private val getSession: GetSessionInteractor,
    private val getUserDetails: GetUserDetailsInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler,
) : ViewModel(), ProfileContract.ViewModel {
    /**
     * Copied from the session on every successful session load, and false before the first one.
     */
    private var requireResetPassword = false

    override val firstName = ObservableField<String>()
    override val lastName = ObservableField<String>()
    override val zipCode = ObservableField<String>()
    override val username = ObservableField<String>()
    override val email = ObservableField<String>()
    override val changePasswordText = ObservableField<String>()
    override val passwordText = ObservableField<String>()
    override val navigateToEditPersonalInfo = SingleLiveEvent<Boolean>()
    override val navigateToChangeEmail = SingleLiveEvent<Boolean>()
    override val navigateToChangePassword = SingleLiveEvent<Boolean>()
    override val navigateToCreatePassword = SingleLiveEvent<Boolean>()
    override val hasZipCode = ObservableField<Boolean>()

    /**
     * CompositeDisposable to keep track of all RX subscriptions
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Clearing disposes every load still in flight, so no callback writes into the fields after
     * the view model is gone.
     */
    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }

    /**
     * Each call starts a new session load and a new user-details load and adds both to the
     * composite without disposing earlier ones. If refresh runs twice, the fields hold whichever
     * result arrives last.
     */
    override fun refresh() {
        subscriptions.addAll(getSession(), getUserInformation())
    }

    override fun onEditPersonalInfo() {
        navigateToEditPersonalInfo.value = true
    }

    override fun onChangeEmail() {
        navigateToChangeEmail.value = true
    }

    /**
     * Reads the flag set by the latest session load, so the destination can change after a
     * refresh.
     */
    override fun onChangePassword() {
        if (requireResetPassword) {
            navigateToCreatePassword.value = true
        } else {
            navigateToChangePassword.value = true
        }
    }

 private fun getSession(): Disposable {
     return getSession.execute(Unit)
         .observeOn(schedulerProvider.postExecutionScheduler)
         .subscribe({ session ->
             requireResetPassword = session.requiresResetPassword
             // When a reset is required, the button shows the create label and the password row is
             // blank. Otherwise it shows the change label with the password label.
             if(requireResetPassword){
                 changePasswordText.set(resources.getString(R.string.create_button))
                 passwordText.set("")
             } else {
                 changePasswordText.set(resources.getString(R.string.change_button))
                 passwordText.set(resources.getString(R.string.password))
             }
         }, { errorHandler.onError(it) })
 }

    /**
     * Copies each user detail into its field. The model's zipcode property feeds zipCode.
     */
    private fun getUserInformation(): Disposable {
        return getUserDetails.execute(Unit)
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({ userInfo ->
                firstName.set(userInfo.firstName)
                lastName.set(userInfo.lastName)
                zipCode.set(userInfo.zipcode)
                username.set(userInfo.username)
                email.set(userInfo.email)
            }, { errorHandler.onError(it) })
    }
}
