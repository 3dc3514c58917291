/*
 * Supplies HTTP metric details by passing API short-name lookups to a service name provider and
 * returning the same event data for every request.
 */
package com.amazon.avod.http

import com.amazon.avod.http.internal.UrlServiceNameProvider
import com.amazon.avod.perf.MinervaEventData
import com.amazon.bolthttp.Request

class DefaultHttpMetricsProvider @JvmOverloads constructor(private val mMinervaEventData: MinervaEventData,
                                                           private val mServiceNameProvider: MetricEventListener.ServiceNameProvider = UrlServiceNameProvider()) : MetricEventListener.HttpMetricsProvider {

    override fun getApiShortName(request: Request<*>): String? = mServiceNameProvider.getApiShortName(request)

    override fun getMinervaEventData(@SuppressWarnings("unused") request: Request<*>): MinervaEventData = mMinervaEventData
}
