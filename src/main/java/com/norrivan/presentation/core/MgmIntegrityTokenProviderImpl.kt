/*
 * Wraps the Play Integrity standard API. warmUp prepares a token provider in the background and
 * keeps it, and requestToken uses that provider to fetch a token tied to a fixed request hash. A
 * failed warm-up triggers a limited number of retries with a growing back-off. Each success or
 * failure is reported as a custom Datadog RUM action, and failures also go to the error handler.
 * Until a warm-up has succeeded, requestToken answers with an empty string.
 */
package com.norrivan.presentation.core

import android.content.Context
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumActionType
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.PlayIntegrityTrackAction
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.google.android.play.core.integrity.StandardIntegrityManager.StandardIntegrityTokenProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class MgmIntegrityTokenProviderImpl(
    private val applicationContext: Context,
    private val errorHandler: ErrorHandler,
) : MgmIntegrityTokenProvider {
    /**
     * Integrity token provider prepared in [warmUp], used to request
     * integrity tokens with lower latency.
     */
    private var integrityTokenProvider: StandardIntegrityTokenProvider? = null
    /**
     * Counts warm-up retries. It is never reset, so the limit of three retries applies across all
     * warmUp calls on this instance.
     */
    private var retryAttemptCount = 0
    /**
     * Milliseconds to wait before a warm-up begins. It starts at 0 and grows by 5000 after each
     * retried failure, reaching 15000 after the third.
     */
    private var backOffTime = 0L

    override fun warmUp() {
        runCoroutine(CoroutineScope(Dispatchers.IO), {
            delay(backOffTime)
            // The cloud project number comes from a string resource parsed with toLong, which
            // throws if the resource is not numeric.
            val integrityManager = IntegrityManagerFactory.createStandard(applicationContext)
            // Request the provider
            integrityManager.prepareIntegrityToken(
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                    .setCloudProjectNumber(applicationContext.getString(R.string.cloud_project_id).toLong())
                    .build()
            )
                .addOnSuccessListener { tokenProvider ->
                    integrityTokenProvider = tokenProvider
                    trackDataDogAction(PlayIntegrityTrackAction.WARM_UP_SUCCESSFUL.value)
                }
                .addOnFailureListener { exception ->
                    if (retryAttemptCount < MAX_RETRY_ATTEMPTS) {
                        // A new warm-up is launched as the retry, and the error is still reported
                        // below whether or not a retry happens.
                        warmUp()
                        retryAttemptCount += 1
                        backOffTime += RETRY_DELAY
                    }
                    errorHandler.onError(exception)
                    trackDataDogAction(PlayIntegrityTrackAction.WARM_UP_FAILED.value, exception)
                }
        }, errorHandler::onError)
    }


    override fun requestToken(action: (String) -> Unit) {
        if (integrityTokenProvider == null) {
            // Without a prepared provider, the callback gets an empty string at once, so the
            // caller does not wait for warm-up.
            return action("")
        }

        // Request a new integrity token from the prepared provider.
        integrityTokenProvider?.request(
            StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                .setRequestHash(LOGIN_REQUEST_HASH)
                .build()
        )?.addOnSuccessListener { response ->
            action(response.token())
            trackDataDogAction(PlayIntegrityTrackAction.TOKEN_REQUEST_SUCCESSFUL.value)
        }?.addOnFailureListener { exception ->
            action("")
            // A failed request still answers the caller with an empty string before the error is
            // reported.
            errorHandler.onError(exception)
            trackDataDogAction(PlayIntegrityTrackAction.TOKEN_REQUEST_FAILED.value, exception)
        }
    }

    private fun trackDataDogAction(actionName: String, exception: Exception? = null) {
        // The exception is attached under the key exception only when one is given; otherwise the
        // action carries no attributes.
        val actionContext = if (exception != null) {
            mapOf("exception" to exception)
        } else {
            mapOf()
        }
        GlobalRumMonitor.get().addAction(
            type = RumActionType.CUSTOM,
            name = actionName,
            attributes = actionContext
        )
    }

    companion object {
        /**
         * Sent as the request hash for every token, so each token is tied to this one fixed value.
         */
        private const val LOGIN_REQUEST_HASH = "login"
        private const val MAX_RETRY_ATTEMPTS = 3
        private const val RETRY_DELAY = 5000L // 5 seconds
    }
}
