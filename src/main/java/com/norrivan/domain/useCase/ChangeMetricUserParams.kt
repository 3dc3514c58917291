/*
 * Holds the two values that are passed together to MetricsRepository.changeUser.
 */
package com.norrivan.domain.useCase

data class ChangeMetricUserParams constructor(
    val brazeUserId: String,
    val authToken: String
)
