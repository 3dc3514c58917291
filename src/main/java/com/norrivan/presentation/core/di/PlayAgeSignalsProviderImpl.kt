/*
 * Asks the Google Play age signals API for the user's age status and keeps the answer in memory
 * for later calls. The get() method returns the cached value when there is one. Otherwise it takes
 * a mutex, checks the cache again and calls fetchFromPlay, which turns the Play task's success and
 * failure callbacks into a single suspending result.
 */
package com.norrivan.presentation.core.di

import android.content.Context
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.model.AgeAssurance
import com.norrivan.presentationcommon.core.ErrorHandler
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class PlayAgeSignalsProviderImpl(private val context: Context, private val errorHandler: ErrorHandler) : PlayAgeSignalsProvider {

    /**
     * Null both before the first fetch and after a failed one, so a failure is retried on the next
     * get().
     */
    private var cachedResult: AgeAssurance? = null
    private val mutex = Mutex()

    override suspend fun get(): AgeAssurance? {
        cachedResult?.let { return it }
        // Re-check under the lock so concurrent callers trigger only one request
        return mutex.withLock {
            cachedResult?.let { return@withLock it }
            fetchFromPlay().also { cachedResult = it }
        }
    }

    private suspend fun fetchFromPlay(): AgeAssurance? = suspendCancellableCoroutine { continuation ->
        val ageSignalsManager = AgeSignalsManagerFactory.create(context)
        ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build())
            .addOnSuccessListener { ageSignalsResult ->
                if (continuation.isActive) {
                    // The result is delivered only while the caller is still waiting; a cancelled
                    // caller gets nothing.
                    continuation.resume(
                        AgeAssurance(
                            userStatus = ageSignalsResult.userStatus(),
                            ageLower = ageSignalsResult.ageLower(),
                            ageUpper = ageSignalsResult.ageUpper(),
                        )
                    )
                }
            }
            .addOnFailureListener { error ->
                errorHandler.onError(error)
                // The error is reported before the call resumes with null, so the caller sees no
                // age data.
                if (continuation.isActive) continuation.resume(null)
            }
    }
}
