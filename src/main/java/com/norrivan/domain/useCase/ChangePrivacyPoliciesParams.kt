/*
 * Wraps the DeviceSession that ChangePrivacyPoliciesImpl passes on for an update.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.model.DeviceSession

data class ChangePrivacyPoliciesParams(
    val deviceSession: DeviceSession
)
