/*
 * Launches an Apptentive interaction for one event only when the SDK reports it can be shown, and
 * reports the outcome through callbacks.
 */
package com.norrivan.presentation.feedback

import android.content.Context

import com.apptentive.android.sdk.Apptentive

class FeedbackActivityArgs(
    val event: ApptentiveEvents,
    val context: Context,
    val onSuccess: () -> Unit = {},
    val onError: () -> Unit = {}
) {
    fun launch() {
        Apptentive.queryCanShowInteraction(event.eventName) { canShowInteraction ->
            when (canShowInteraction) {
                true -> {
                    // onSuccess runs before engage. When nothing can be shown, onError runs
                    // instead. Both callbacks default to no-ops.
                    onSuccess()
                    Apptentive.engage(context, event.eventName)
                }
                false -> onError()
            }
        }
    }

    fun launchForSurveyResult(doOnResult: (Boolean) -> Unit) {
        launch()
        Apptentive.setOnSurveyFinishedListener { completed ->
            doOnResult(completed)
        }
    }
}
