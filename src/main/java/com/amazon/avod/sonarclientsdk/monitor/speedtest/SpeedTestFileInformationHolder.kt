package com.amazon.avod.sonarclientsdk.monitor.speedtest

/**
 * Data class to hold Speed Test File information.
 */
data class SpeedTestFileInformationHolder(
     val mAbsoluteUrl: String,
     val mBytes: Long,
     val mStartTimestampMs: Long,
     val mEndTimestampMs: Long)
