/*
 * Besides emitting the session, implementers expose the user status both as a StateFlow and as an
 * Observable, and provide invalidate, which GetSession runs blocking.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.model.Device
import com.norrivan.domain.model.DeviceSession
import io.reactivex.Observable
import kotlinx.coroutines.flow.StateFlow

/**
 * The device session for interactors of the Rx generation, with the key and device a new session
 * is created from.
 */
interface GetSessionInteractor : UseCaseInteractor<DeviceSession, Unit> {
    val apiKey: String
    val device: Device
    val userStatus: StateFlow<Boolean>
    val userObservable: Observable<Boolean>

    fun invalidate()
}
