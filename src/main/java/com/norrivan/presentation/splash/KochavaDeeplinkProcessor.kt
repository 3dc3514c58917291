/*
 * Implements the deeplink contract by resolving the link through the Kochava tracker singleton and
 * passing the resolved destination string to the caller's callback.
 */
package com.norrivan.presentation.splash

import com.kochava.tracker.Tracker

class KochavaDeeplinkProcessor : DeeplinkProcessor {

    override fun process(deeplink: String, callback : (String) -> Unit) {
        Tracker.getInstance().processDeeplink(deeplink) { deeplinkDataModel ->
            callback.invoke(deeplinkDataModel.destination)
        }
    }
}
