/*
 * Gives the contract for metrics calls: updating user attributes and switching the tracked user.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.model.MetricAttribute
import com.norrivan.domain.model.MetricAttributeType

interface MetricsRepository {
    fun updateUserAttributes(attributes: List<MetricAttribute>)

    /**
     * authToken is nullable, so a user can be set without one.
     */
    suspend fun changeUser(userId: String, authToken: String?)
}
