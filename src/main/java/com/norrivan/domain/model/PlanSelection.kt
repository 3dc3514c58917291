/*
 * Is the ChangePlanType outcome that carries cta text and a list of Plan choices.
 */
package com.norrivan.domain.model

data class PlanSelection(override val cta: String, val plans: List<Plan>): ChangePlanType
