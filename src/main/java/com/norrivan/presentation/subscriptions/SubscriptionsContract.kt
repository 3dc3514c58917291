/*
 * Declares what a subscriptions screen's ViewModel exposes. Text and visibility are data-binding
 * ObservableFields that the layout reads, two navigation events are observed by a host, and
 * methods cover loading data, button clicks and analytics.
 */
package com.norrivan.presentation.subscriptions

import androidx.databinding.ObservableField

import com.norrivan.presentationcommon.core.SingleLiveEvent

interface SubscriptionsContract {
    interface ViewModel {

        val subscribeButtonText: ObservableField<String>
        val cancelSubscriptionButtonText: ObservableField<String>
        val provider: ObservableField<String>
        val status: ObservableField<String>
        val freeTrialEndDate: ObservableField<String>
        val nextBillingDate: ObservableField<String>
        val accessUntilDate: ObservableField<String>

        val navigateToStartup: SingleLiveEvent<Boolean>
        val navigateToSurvey: SingleLiveEvent<String>

        val subscribeButtonVisible: ObservableField<Boolean>
        val cancelSubscriptionButtonVisible: ObservableField<Boolean>
        val isLoading: ObservableField<Boolean>

        /**
         * The fragment calls this on every resume, so the fields are refilled each time the screen
         * returns.
         */
        fun populate()
        fun onSubscribeClicked()
        fun onCancelSubscriptionClicked()
        fun sendSubscriptionCancelEvent()
        fun sendSurveyCancelEvent()

    }
}
