/*
 * Use case contract: takes ChangeMetricUserParams and returns nothing.
 */
package com.norrivan.domain.useCase

interface ChangeMetricsUser : UseCase<ChangeMetricUserParams, Unit>
