// Stand-in for Bitmovin analytics (com.bitmovin.analytics:collector-media3-exoplayer), not served by Maven Central.
package com.bitmovin.analytics.api

data class AnalyticsConfig(val licenseKey: String)

data class CustomData(
    val customData1: String? = null,
    val customData2: String? = null,
    val customData3: String? = null,
    val customData4: String? = null,
    val customData5: String? = null,
)

data class SourceMetadata(
    val title: String? = null,
    val videoId: String? = null,
    val isLive: Boolean? = null,
    val customData: CustomData = CustomData(),
)

data class DefaultMetadata(
    val customUserId: String? = null,
    val customData: CustomData = CustomData(),
)
