package com.amazon.avod.sonarclientsdk.internal

import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter
import com.amazon.avod.sonarclientsdk.platform.NetworkPropertyAccessor
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.pvsonaractionservice.BootstrapResponse
import com.amazon.pvsonaractionservice.contentType
import com.amazon.pvsonaractionservice.sessionInitType
import com.amazon.pvsonaractionservice.streamingType

/** This is the context that is passed to all Sonar components process() function.
 * Any class that wishes to do data processing for Sonar should be a SonarComponent that takes in
 * the SonarInternalContext and makes changes to it as needed.
 *
 * Note: Any data that the Sonar components want to add, should be added here as var so they can be modified.*/
data class SonarInternalContext(
    var bootstrapResponse: BootstrapResponse,
    var sessionId: String? = null,
    var consumptionId: String? = null,
    val networkPropertyAccessor: NetworkPropertyAccessor,
    val blockingDownloadAdapter: BlockingDownloadAdapter,
    val metricReporter: SonarMetricReporter,
    var player: String,
    var deviceTypeId: String,
    var deviceId: String,
    var titleId: String? = null,
    var appVersionName: String? = null,
    var streamingType: streamingType,
    var applicationBandwidthStats: BandwidthStats?,
    var globalBandwidthStats: BandwidthStats?,
    var lastFragmentHostName: String?,
    var lastEgressIpAddress: String?,
    var contentType: contentType,
    var sessionInitType: sessionInitType,
    var sessionStartTime: Long?
)
