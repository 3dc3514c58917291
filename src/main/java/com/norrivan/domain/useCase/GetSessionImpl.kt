/*
 * Creates a device session from age signals and device data, caches it, and on success pushes it
 * to settings storage, the metrics user, privacy policies and the two state flows. execute and
 * invalidate both run under one mutex, so session creations happen one at a time and later callers
 * see the cached result. A success is reused until invalidate clears it. A network error is cached
 * and retried only when the tracker reports the network available. Other errors are not cached, so
 * the next call tries again.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.isNetworkError
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.NetworkStatus
import com.norrivan.domain.model.emptyDeviceSession
import com.norrivan.domain.repository.SessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class GetSessionImpl(
    override val apiKey: String,
    private val deviceProvider: DeviceProvider,
    private val playAgeSignalsProvider: PlayAgeSignalsProvider,
    private val changeMetricsUser: ChangeMetricsUser,
    private val changePrivacyPolicies: ChangePrivacyPolicies,
    private val sessionRepository: SessionRepository,
    private val settingsDataStore: SettingsDataStore,
    private val networkStatusTracker: NetworkStatusTracker,
) : UseCaseImpl<Unit, ApiResult<DeviceSession>>(
    getSession = null, // This is the root use case
), GetSession {
    /**
     * Written only by createSession while the mutex is held; it holds the last success or network
     * error, and other errors leave it unchanged.
     */
    private var cachedResult: ApiResult<DeviceSession>? = null
    override val userStatus: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val deviceSessionFlow: MutableStateFlow<DeviceSession> = MutableStateFlow(
        emptyDeviceSession()
    )

    private val mutex = Mutex()
    override suspend fun execute(params: Unit): ApiResult<DeviceSession> {
        return mutex.withLock {
            // A local copy lets the is-checks smart-cast, which the mutable property itself would
            // not allow.
            val cachedResult = cachedResult
            if (cachedResult is ApiResult.Success) {
                cachedResult
            } else if (cachedResult is ApiResult.Error && cachedResult.throwable.isNetworkError()) {
                // A network failure is retried only once the network is back
                when (networkStatusTracker.networkStatus.value) {
                    is NetworkStatus.AVAILABLE -> createSession()
                    is NetworkStatus.UNAVAILABLE -> cachedResult
                }
            } else {
                // Reached when nothing is cached yet, or after invalidate cleared the cache.
                createSession()
            }
        }
    }

    override suspend fun invalidate(): ApiResult<DeviceSession> {
        return mutex.withLock {
            // Clearing first means a failed non-network creation leaves the cache empty, so the
            // next execute retries.
            cachedResult = null
            createSession()
        }
    }

    private suspend fun createSession(): ApiResult<DeviceSession> {
        return try {
            // Anything thrown from here down ends in the catch and is returned as an
            // ApiResult.Error.
            val playAgeSignals = playAgeSignalsProvider.get()
            val device = deviceProvider.get()
            val result = sessionRepository.create(
                apiKey = apiKey,
                device = device,
                ageAssurance = playAgeSignals,
            )
            when (result) {
                is ApiResult.Success -> {
                    val deviceSession = result.data
                    // The data store write runs on the IO dispatcher.
                    withContext(Dispatchers.IO) {
                        settingsDataStore.saveOvxEnabledStatus(deviceSession.ovxEnabled)
                    }

                    // If this or the privacy update throws, the catch returns an error, and the
                    // flows and cache below keep their old values.
                    changeMetricsUser(
                        ChangeMetricUserParams(
                            deviceSession.brazeUserId.orEmpty(), // Use empty string if brazeUserId is null
                            deviceSession.brazeToken,
                        )
                    )
                    changePrivacyPolicies(
                        ChangePrivacyPoliciesParams(
                            deviceSession,
                        )
                    )

                    // Observers see the new session only after every side effect above has
                    // completed.
                    userStatus.value = deviceSession.hasUser
                    deviceSessionFlow.value = deviceSession
                    cachedResult = result
                    result

                }
                is ApiResult.Error -> {
                    // Only network failures are cached, so execute can return them while offline
                    // without calling the repository.
                    if (result.throwable.isNetworkError()) {
                        cachedResult = result
                    }
                    result
                }
            }


        } catch (t: Throwable) {
            val errorResult = ApiResult.Error(t)
            // Thrown exceptions follow the same rule: only network failures are kept.
            if (t.isNetworkError()) {
                cachedResult = errorResult
            }
            errorResult
        }
    }
}
