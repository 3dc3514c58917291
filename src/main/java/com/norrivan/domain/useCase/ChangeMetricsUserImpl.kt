/*
 * Forwards both param fields, in order, to MetricsRepository.changeUser. Unlike AutoLoginImpl or
 * ChangeEmailImpl, it gives no GetSession to the base class.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.repository.MetricsRepository

class ChangeMetricsUserImpl(
    private val metricsRepository: MetricsRepository
) : UseCaseImpl<ChangeMetricUserParams, Unit>(), ChangeMetricsUser {

    override suspend fun execute(params: ChangeMetricUserParams) = metricsRepository.changeUser(params.brazeUserId, params.authToken)

}
