/*
 * Passes the params' device session to PrivacyPoliciesRepository.updateInformation. The base class
 * is built without a GetSession.
 */
package com.norrivan.domain.useCase

class ChangePrivacyPoliciesImpl(
    private val privacyPoliciesRepository: PrivacyPoliciesRepository
) : UseCaseImpl<ChangePrivacyPoliciesParams, Unit>(), ChangePrivacyPolicies {

    override suspend fun execute(params: ChangePrivacyPoliciesParams) = privacyPoliciesRepository.updateInformation(params.deviceSession)

}
