package com.norrivan.domain.interactor

import com.norrivan.domain.model.Entitlements

/**
 * The entitlements of the content to check.
 */
data class CheckEntitlementsParams(val entitlements: Entitlements?)
