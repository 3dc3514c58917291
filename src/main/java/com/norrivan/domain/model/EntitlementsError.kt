/*
 * Entitlement failure details that can be thrown, since it extends Throwable.
 */
package com.norrivan.domain.model

data class EntitlementsError(
    val notice: String,
    val moreInfoUrl: String? = null,
    val status: EntitlementStatus = EntitlementStatus.OTHER
) : Throwable()
