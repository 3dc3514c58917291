package com.norrivan.domain.model

/**
 * Why the current subscription's plan can't be changed here.
 */
data class ChangePlanNotSupported(val reason: String)
