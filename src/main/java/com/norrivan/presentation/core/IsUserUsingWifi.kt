/*
 * Reports whether the active network uses Wi-Fi transport. A null context, a missing connectivity
 * service, no active network or absent capabilities all give false.
 */
package com.norrivan.presentation.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

fun Context?.isUserUsingWifi(): Boolean {
    val systemService = this?.getSystemService(Context.CONNECTIVITY_SERVICE)
    val connectivityManager = systemService as? ConnectivityManager

    val capabilities =
        connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
    return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
}
