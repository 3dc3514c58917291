/*
 * Process-wide record of PRS calls: the two on-call methods set flags and count v2 calls,
 * generateQALogs sends that count and the v2-only verdict as two QA logs, and clear resets all
 * three fields.
 */
package com.amazon.avod.content.qahook

import com.amazon.avod.qahooks.PlaybackQAEvent
import com.amazon.avod.qahooks.PlaybackQAMetric
import com.amazon.avod.qahooks.QALog

object PRSLogger {
    var isPRSv1Call = false
        private set
    var isPRSv2Call = false
        private set
    var numberOfPRSv2Call = 0
        private set
    fun onPRSv2Call() {
        numberOfPRSv2Call++
        isPRSv2Call = true
    }

    fun onPRSv1Call() {
        isPRSv1Call = true
    }

    /**
     * True only when v2 was called and v1 was not called since the last clear.
     */
    fun confirmPRSv2Path(): Boolean = isPRSv2Call && !isPRSv1Call

    fun generateQALogs() {
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_PRS_CALL)
            .addMetric(PlaybackQAMetric.NO_OF_PRSv2_CALL, numberOfPRSv2Call)
            .send()
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_PRS_CALL)
            .addMetric(PlaybackQAMetric.PRSv2_PATH, confirmPRSv2Path())
            .send()
    }

    fun clear() {
        numberOfPRSv2Call = 0
        isPRSv1Call = false
        isPRSv2Call = false
    }
}
