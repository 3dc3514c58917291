/*
 * Declares one operation that takes a DeviceSession and returns nothing.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.DeviceSession

interface PrivacyPoliciesRepository {
    fun updateInformation(deviceSession: DeviceSession)
}
