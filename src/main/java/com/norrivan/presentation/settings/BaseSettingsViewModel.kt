/*
 * Builds the state for a settings screen and sends one-shot navigation events when its rows or
 * buttons are clicked. populate() loads the device session and the settings together, then the
 * private populate(tuple) fills the observable fields and asks populateSettingsList, which
 * subclasses may override, for the row list. Each row is an ItemViewModel whose click lambda sets
 * a SingleLiveEvent or sends an analytics event. All Rx work goes into one CompositeDisposable,
 * which is cleared when the ViewModel is cleared.
 */
package com.norrivan.presentation.settings

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.Result
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.Settings
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.ViewInterfaceEvent
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.domain.interactor.LogoutInteractor
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.presentation.R
import com.norrivan.presentation.settings.BaseSettingsContract.LegalTuple
import com.norrivan.presentation.settings.BaseSettingsContract.Tuple
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

abstract class BaseSettingsViewModel(
    private val trackEvent: TrackEventInteractor,
    private val getSession: GetSessionInteractor,
    private val getSettings: GetSettingsInteractor,
    private val logout: LogoutInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
) : ViewModel(),
    BaseSettingsContract.ViewModel {

    override val settings: MutableLiveData<List<ItemViewModel>> = MutableLiveData()
    override val email: ObservableField<String> = ObservableField()
    override val subTitle: ObservableField<String> = ObservableField()
    override val hasUser: ObservableField<Boolean> = ObservableField()
    override val logoUrl: ObservableField<String> = ObservableField()

    override val navigateToStartup = SingleLiveEvent<Boolean?>()
    override val navigateToLegal = SingleLiveEvent<BaseSettingsContract.LegalTuple?>()
    override val navigateToHelp = SingleLiveEvent<Boolean?>()
    override val navigateToFeedback = SingleLiveEvent<Boolean?>()
    override val navigateToEnvironment = SingleLiveEvent<Boolean?>()
    override val navigateToOfflineViewing = SingleLiveEvent<Boolean?>()
    override val isLoading: ObservableField<Boolean> = ObservableField()
    override val setLogoUrl: SingleLiveEvent<String?> = SingleLiveEvent()

    /**
     * Starts as false, so bindings read false rather than null until a session has been loaded.
     */
    override val isEntitled: ObservableField<Boolean> = ObservableField(false)

    /**
     * Protected so subclasses can add their own streams and have them cleared in onCleared.
     */
    protected val subscriptions = CompositeDisposable()


    override fun onLoginClick() {
        this.navigateToStartup.value = true
    }

    override fun onLogoutClick() {
        // A Success result sends the logout screen event before starting navigation. An Error
        // result and a failure of the stream itself both go to errorHandler, and in those cases no
        // navigation happens.
        subscriptions.add(logout.execute(Unit)
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({
                if (it is Result.Success) {
                    sendScreenEvent(EventScreen.LOG_OUT)
                    this@BaseSettingsViewModel.navigateToStartup.value = true
                } else if (it is Result.Error) {
                    errorHandler.onError(it.error)
                }
            }, errorHandler::onError))
    }

    override fun sendScreenEvent(screen: EventScreen) {
        trackEvent.enqueue(ViewInterfaceEvent(screen))
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes every pending stream, so no result reaches the fields after the
        // ViewModel is gone.
        subscriptions.clear()
    }

    final override fun populate() {
        // isLoading is set back to false only in the success callback, so the loading flag stays
        // set on errors.
        isLoading.set(true)

        // zipWith emits only once both sources have emitted, pairing each session with a settings
        // object into a Tuple. If either source fails, the error reaches errorHandler and the list
        // is never built.
        subscriptions.add(getSession.execute(Unit)
            .zipWith(getSettings.execute(Unit), BiFunction { session: DeviceSession, settings: Settings ->
                Tuple(session, settings)
            })
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({
                isLoading.set(false)
                populate(it)
            }, errorHandler::onError)
        )
    }

    /**
     * Row order is fixed: the four account rows come first, and only when the session has a user,
     * followed by help and legal. A signed-in session therefore gives six rows and a guest gets
     * two. The result is emitted once through Observable.just.
     */
    protected open fun populateSettingsList(tuple: Tuple): Observable<List<ItemViewModel>> {
        val settings = ArrayList<ItemViewModel>()

        if (tuple.deviceSession.hasUser) {
            settings.addAll(mutableListOf(
                ItemViewModel(R.string.settings_profile) {
                    this.navigateToProfile.value = true
                },
                ItemViewModel(R.string.settings_connect_your_tv) {
                    this.navigateToActivateDevice.value = true
                },
                ItemViewModel(R.string.settings_parental_controls) {
                    this.navigateToParentalControls.value = true
                },
                ItemViewModel(R.string.offline_viewing) {
                    this.navigateToOfflineViewing.value = true
                }
            ))
        }

        settings.addAll(mutableListOf(
            ItemViewModel(R.string.settings_help) {
                sendScreenEvent(EventScreen.HELP)
                this@BaseSettingsViewModel.navigateToHelp.value = true
            },
            ItemViewModel(R.string.settings_legal) {
                sendScreenEvent(EventScreen.LEGAL)
                // The legal texts are taken from the settings captured in this tuple, so the
                // destination shows the values that were loaded when the list was built.
                this@BaseSettingsViewModel.navigateToLegal.value = LegalTuple(tuple.settings.termsOfUse, tuple.settings.privacyPolicy, tuple.settings.copyRight)
            }
        ))

        // Environment switching is only offered in qa builds; this build is "prod"
        if ("prod" == "qa") {
            settings.addAll(mutableListOf(

                    ItemViewModel(R.string.settings_environment) {
                        this.navigateToEnvironment.value = true
                    }
                )
            )
        }


        return Observable.just(settings)
    }


    private fun populate(tuple: Tuple) {
        hasUser.set(tuple.deviceSession.hasUser)
        email.set(tuple.deviceSession.email)
        subTitle.set(tuple.deviceSession.entitlementStatus)
        isEntitled.set(tuple.deviceSession.entitled)
        // A missing mso, logos or medium value becomes an empty string, so the event never carries
        // null from this path.
        setLogoUrl.value = tuple.deviceSession.mso?.logos?.medium ?: ""

        // The list is delivered on the post-execution scheduler before it is set on the LiveData,
        // so an override of populateSettingsList can emit from another thread.
        subscriptions.add(populateSettingsList(tuple)
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({
                this.settings.value = it
            }, errorHandler::onError))
    }
}
