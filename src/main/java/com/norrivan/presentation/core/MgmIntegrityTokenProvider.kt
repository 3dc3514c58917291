/*
 * Prepares integrity token support, then delivers tokens through a callback.
 */
package com.norrivan.presentation.core

interface MgmIntegrityTokenProvider {
    fun warmUp()
    fun requestToken(action: (token: String) -> Unit)
}
