/*
 * Exposes internet connectivity as a StateFlow of NetworkStatus. The initial value is read
 * synchronously from the active network's capabilities. After that, a network callback registered
 * in the constructor pushes updates. The callback tracks every network it has seen become
 * available, so losing one network does not report UNAVAILABLE while another is still present.
 */
package com.norrivan.presentationcommon.networkMonitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.norrivan.domain.di.NetworkStatusTracker
import com.norrivan.domain.model.NetworkStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NetworkStatusTrackerImpl(context: Context) : NetworkStatusTracker {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * isConnected runs during field initialization and reads connectivityManager, so that field
     * must stay declared above this one.
     */
    private val _networkStatus = MutableStateFlow(isConnected())
    override val networkStatus: StateFlow<NetworkStatus> = _networkStatus.asStateFlow()

    private fun isConnected(): NetworkStatus {
        val network = connectivityManager.activeNetwork
        val capabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }

        return if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        ) NetworkStatus.AVAILABLE else NetworkStatus.UNAVAILABLE
    }

    private val callback = object : ConnectivityManager.NetworkCallback() {
        private val availableNetworks = mutableSetOf<Network>()

        override fun onAvailable(network: Network) {
            availableNetworks.add(network)
            _networkStatus.tryEmit(NetworkStatus.AVAILABLE)
        }

        // Example: with networks A and B available, losing A still emits AVAILABLE, and losing B
        // afterwards emits UNAVAILABLE.
        override fun onLost(network: Network) {
            availableNetworks.remove(network)
            _networkStatus.tryEmit(
                if (availableNetworks.isEmpty()) NetworkStatus.UNAVAILABLE else NetworkStatus.AVAILABLE
            )
        }

        override fun onUnavailable() {
            _networkStatus.tryEmit(NetworkStatus.UNAVAILABLE)
        }
    }

    /**
     * Init blocks run in declaration order, so callback is already built when it is registered
     * here.
     */
    init {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()

        connectivityManager.registerNetworkCallback(request, callback)
    }
}
