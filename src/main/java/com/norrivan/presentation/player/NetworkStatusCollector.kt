/*
 * Passes each network status from the activity's tracker to showNetworkDialog; collect suspends
 * until the flow completes or the calling coroutine is cancelled.
 */
package com.norrivan.presentation.player

import com.norrivan.domain.model.NetworkStatus
import kotlinx.coroutines.flow.collectLatest

class NetworkStatusCollector(private val activity: PlayerActivity) {
    suspend fun collect() {
        activity.networkStatusTracker.networkStatus.collectLatest { status: NetworkStatus ->
            activity.showNetworkDialog(status)
        }
    }
}
