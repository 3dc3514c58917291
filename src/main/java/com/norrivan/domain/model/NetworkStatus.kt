/*
 * Two-state sealed type reporting whether the network is available or unavailable.
 */
package com.norrivan.domain.model

sealed class NetworkStatus {
    data object AVAILABLE : NetworkStatus()
    data object UNAVAILABLE : NetworkStatus()
}
