/*
 * Sealed interface for plan-change kinds, each exposing a cta string, with subtypes limited to
 * this module and package.
 */
package com.norrivan.domain.model

sealed interface ChangePlanType {
    val cta: String
}
