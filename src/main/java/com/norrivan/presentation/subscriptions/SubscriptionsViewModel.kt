/*
 * Loads the user's subscription status and maps it into bindable text and button visibility, and
 * turns button clicks into navigation events and analytics. populate subscribes to
 * GetSubscriptionStatusInteractor and unwraps each Result. On the post-execution scheduler it then
 * fills the fields, stores the provider for the cancel event and shows the buttons the response
 * lists. The cancel flow reads that stored provider, so it carries an empty string until a load
 * succeeds.
 */
package com.norrivan.presentation.subscriptions

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

import com.norrivan.domain.Result
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.analytics.Step
import com.norrivan.domain.analytics.events.CancelServiceEvent
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domainnow.ButtonAction
import com.norrivan.domainnow.ButtonType
import com.norrivan.domainnow.SubscriptionStatus
import com.norrivan.domainnow.interactor.GetSubscriptionStatusInteractor
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class SubscriptionsViewModel(
    private val getSubscriptionStatus: GetSubscriptionStatusInteractor,
    private val trackEvent: TrackEventInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
): ViewModel(),
    SubscriptionsContract.ViewModel {

    override val subscribeButtonText: ObservableField<String> = ObservableField("")
    override val cancelSubscriptionButtonText: ObservableField<String> = ObservableField("")
    override val provider: ObservableField<String> = ObservableField("")
    override val status: ObservableField<String> = ObservableField("")
    override val freeTrialEndDate: ObservableField<String> = ObservableField("")
    override val nextBillingDate: ObservableField<String> = ObservableField("")
    override val accessUntilDate: ObservableField<String> = ObservableField("")

    override val navigateToStartup: SingleLiveEvent<Boolean> = SingleLiveEvent()
    override val navigateToSurvey: SingleLiveEvent<String> = SingleLiveEvent()

    override val subscribeButtonVisible: ObservableField<Boolean> = ObservableField(false)
    override val cancelSubscriptionButtonVisible: ObservableField<Boolean> = ObservableField(false)
    /**
     * Starts true so the screen shows loading before the first result arrives.
     */
    override val isLoading: ObservableField<Boolean> = ObservableField(true)

    private val subscriptions = CompositeDisposable()
    /**
     * Copy of the fetched provider handed to navigateToSurvey; it stays empty until populate
     * succeeds.
     */
    private var providerArgument: String= ""

    override fun populate() {
        // Set again on each call because the fragment reloads on every resume.
        isLoading.set(true)
        subscriptions.add(
            getSubscriptionStatus.execute(Unit)
                .switchMap {
                    // Success passes its data on. Error becomes a stream error, which skips the
                    // success branch and reaches errorHandler.onError after doOnError has cleared
                    // isLoading.
                    when (it) {
                        is com.norrivan.domain.Result.Success -> Observable.just(it.data)
                        // error is upStream in [GetSubscriptionStatusInteractor]
                        is com.norrivan.domain.Result.Error -> Observable.error(it.error)
                    }
                }
                .observeOn(schedulerProvider.postExecutionScheduler)
                .doOnError { isLoading.set(false) }
                .subscribe(
                    {
                        // Fields are set before buttons, and both run on the post-execution
                        // scheduler chosen above.
                        isLoading.set(false)
                        setupFields(it)
                        setupButtons(it.buttonActions)
                        },
                    errorHandler.onError
                )
        )
    }

    override fun onSubscribeClicked() {
        navigateToStartup.value = true
    }

    override fun onCancelSubscriptionClicked() {
        // Emits the provider from the last successful load, which the fragment passes to the
        // cancel instructions.
        navigateToSurvey.value = providerArgument
    }

    override fun sendSubscriptionCancelEvent() {
        trackEvent.enqueue(
            CancelServiceEvent(step = Step.MANAGE_SUBSCRIPTION)
        )
    }

    override fun sendSurveyCancelEvent() {
        trackEvent.enqueue(
            CancelServiceEvent(step = Step.CANCELLATION_SURVEY)
        )
    }

    private fun setupFields(subscriptionStatus: SubscriptionStatus) {
        // Each null value becomes an empty string, so the bound text fields never receive null.
        provider.set(subscriptionStatus.provider?:"")
        status.set(subscriptionStatus.status?:"")
        freeTrialEndDate.set(subscriptionStatus.freeTrialEndDate?:"")
        nextBillingDate.set(subscriptionStatus.nextBillingDate?:"")
        accessUntilDate.set(subscriptionStatus.accessUntil?:"")
        providerArgument = subscriptionStatus.provider?:""
    }

    private fun setupButtons(fetchedButtons: List<ButtonAction>)
    {
        // Both buttons are hidden first so a button missing from the latest response disappears;
        // an empty list leaves both hidden.
        subscribeButtonVisible.set(false)
        cancelSubscriptionButtonVisible.set(false)

        // For a list holding one SUBSCRIBE entry with text Join, only the subscribe button shows,
        // labelled Join. If a type appears twice, the later entry's text wins.
        for(item in fetchedButtons)
        {
            when(item.buttonType)
            {
                ButtonType.SUBSCRIBE  ->
                {
                    subscribeButtonVisible.set(true)
                    subscribeButtonText.set(item.buttonText)
                }
                ButtonType.CANCEL_SUBSCRIPTION  ->
                {
                    cancelSubscriptionButtonVisible.set(true)
                    cancelSubscriptionButtonText.set(item.buttonText)
                }
            }
        }
    }

}
