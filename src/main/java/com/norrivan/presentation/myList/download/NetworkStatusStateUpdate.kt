/*
 * Sets the downloads state's networkAvailable flag: true only for AVAILABLE, and false for any
 * other status.
 */
package com.norrivan.presentation.myList.download

import com.norrivan.domain.model.NetworkStatus

suspend fun updateNetworkStatusState(
    model: DownloadsViewModel,
    status: NetworkStatus,
) {
    model.setState { copy(networkAvailable = status == NetworkStatus.AVAILABLE) }
}
