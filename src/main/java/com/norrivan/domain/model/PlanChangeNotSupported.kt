/*
 * Is the ChangePlanType outcome that carries cta text and a message instead of plans.
 */
package com.norrivan.domain.model

data class PlanChangeNotSupported(override val cta: String, val message: String): ChangePlanType
