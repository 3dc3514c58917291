/*
 * Holds AppsFlyer, advertising and app identifiers; only appId is non-nullable.
 */
package com.norrivan.domain.model

data class AppsFlyerDevice(
    val appsflyerId: String? = "",
    val advertisingId: String? = "",
    val appId: String = ""
)
