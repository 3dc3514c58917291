/*
 * Use case contract: takes ChangePrivacyPoliciesParams and returns nothing.
 */
package com.norrivan.domain.useCase

interface ChangePrivacyPolicies : UseCase<ChangePrivacyPoliciesParams, Unit>
