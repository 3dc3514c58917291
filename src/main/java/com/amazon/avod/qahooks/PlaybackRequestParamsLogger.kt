package com.amazon.avod.qahooks

import com.amazon.avod.playback.smoothstream.ServerInsertedTimelineVector
import com.amazon.avod.playback.smoothstream.ServerInsertedTimelineVectorType
import com.amazon.avod.util.PlayerDLog
import com.google.common.collect.Range
import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton class to analyze playback request parameters
 */
object PlaybackRequestParamsLogger {

    private const val SSAI_STITCH_TYPE = "ssaiStitchType"
    private const val MULTI_PERIOD = "MultiPeriod"
    private const val AUXILIARY = "Auxiliary"
    private const val STREAM_SUPPORT_OVERRIDE = "vodStreamSupportOverride"
    var mIsValidPrsRequest = false

    /*
     * Server inserted timeline ranges by item type. Cleared when a vector starting at position 0 arrives
     */
    val mPlaybackDataMap: MutableMap<Range<Long>, ServerInsertedTimelineVectorType> =
        ConcurrentHashMap()
    /**
     * Once set true the flag is not set back to false here, so the metric reports true for every
     * later call too.
     */
    fun onPlaybackParam(params: Map<String, String>) {
        setPlaybackParamPrsRequest(params)

        QALog.newQALog(PlaybackQAEvent.PLAYBACK_PARAM_PRS_REQUEST).addMetric(
            PlaybackQAMetric.MANIFEST,
            mIsValidPrsRequest
        ).send()
        PlayerDLog.logf(
            "Playback requested Prs param are valid vodMultiPeriod: %s",
            mIsValidPrsRequest
        )
    }

    /**
     * A vector whose range starts at 0 begins a new timeline, so earlier ranges are dropped before
     * the new one is stored.
     */
    fun onServerInsertedPlaybackSession(item: ServerInsertedTimelineVector) {
        val lowerEndPoint = item.vectorRangeIncludingAds.lowerEndpoint()
        if(lowerEndPoint != null && lowerEndPoint == 0L) {
            mPlaybackDataMap.clear()
        }
        // setting the ads and main duration
        setServerInsertedPlaybackData(item)

        // The whole map is sent, not just this item, so each log carries every range seen since
        // the last reset.
        QALog.newQALog(PlaybackQAEvent.SERVER_INSERTED_TIMELINE_VECTOR)
            .addMetric(PlaybackQAMetric.ITEM_TYPE, mPlaybackDataMap).send()
        PlayerDLog.logf(
            "Server Inserted timeline vector logged Ads and Main duration %s",
            mPlaybackDataMap
        )
    }

    /*
     * This method checks if stitching type and support capability is valid Prs request, based on the values as below
     * SSAI_STITCH_TYPE : MultiPeriod
     * STREAM_SUPPORT_OVERRIDE : Auxiliary
     */
    private fun setPlaybackParamPrsRequest(params: Map<String, String>) {
        // Both keys must match exactly; a missing key reads as null and fails the test.
        if (((params.get(SSAI_STITCH_TYPE) == MULTI_PERIOD)
                    && (params.get(STREAM_SUPPORT_OVERRIDE) == AUXILIARY))
        ) {
            mIsValidPrsRequest = true
        }
    }

    /*
     * This method set's the server inserted playback data information, for analyzing the PRS playback session
     */
    private fun setServerInsertedPlaybackData(serverInsertedTimelineVector: ServerInsertedTimelineVector) {
        // MAIN items are keyed by the range without ads, AD and AUX by the range with ads; other
        // types are only logged and leave the map unchanged.
        when (val timelineItemType = serverInsertedTimelineVector.timelineItemType) {
            ServerInsertedTimelineVectorType.MAIN -> {
                mPlaybackDataMap[serverInsertedTimelineVector.vectorRangeExcludingAds] =
                    timelineItemType!!
            }
            ServerInsertedTimelineVectorType.AD, ServerInsertedTimelineVectorType.AUX -> {
                mPlaybackDataMap[serverInsertedTimelineVector.vectorRangeIncludingAds] =
                    timelineItemType!!
            }
            else -> {
                PlayerDLog.logf(
                    "Server Inserted timeline vector is neither Ads, Main or Aux %s",
                    serverInsertedTimelineVector.timelineItemType
                )
            }
        }
    }
}
