/*
 * Exposes network status as a StateFlow, so collectors always receive the latest value at once.
 */
package com.norrivan.domain.di

import com.norrivan.domain.model.NetworkStatus
import kotlinx.coroutines.flow.StateFlow

interface NetworkStatusTracker {
    val networkStatus: StateFlow<NetworkStatus>
}
