/*
 * Suspend callback for DeviceSession values that ignores the session and only sets
 * hasUserStatusChanged to true, never resetting it.
 */
package com.norrivan.presentation.mainMediaContent.home

import com.norrivan.domain.model.DeviceSession

internal class UserStatusSessionCollector(
    private val model: HomeViewModel
) : suspend (DeviceSession) -> Unit {
    override suspend fun invoke(session: DeviceSession) {
        model.hasUserStatusChanged = true
    }
}
