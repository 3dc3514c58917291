package com.amazon.avod.playback.smoothstream.diagnostics

import com.amazon.avod.media.TimeSpan

/**
 * Quality score data point.
 */
class QualityScoreDataPoint(
        timeStamp: TimeSpan,
        val qualityScore: Double,
        val avgMediaBitrateMbps: Float
) : DataPoint(timeStamp)
