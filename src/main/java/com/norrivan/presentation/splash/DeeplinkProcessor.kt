/*
 * Declares a contract that turns a raw deeplink into a result string delivered through a callback.
 */
package com.norrivan.presentation.splash

interface DeeplinkProcessor {
    fun process(deeplink: String, callback: (String) -> Unit)
}
