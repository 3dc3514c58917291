/*
 * Counts playback session events by type and keeps the progress time of the latest event of each
 * kind. Events arrive through onPESCall, and the results are read back by the getters or sent by
 * generateQALogs. The counters only grow until clear zeroes them, so they cover every call since
 * the last clear. The callback interval is stored separately, in milliseconds.
 */
package com.amazon.avod.qahooks

import com.amazon.avod.pesv2.service.SessionEventType

object PESLogger {

    private var startProgressTime: Long = 0
    private var updateProgressTime: Long = 0
    private var stopProgressTime: Long = 0
    private var numberOfStartSession: Int = 0
    private var numberOfUpdateSession: Int = 0
    private var numberOfStopSession: Int = 0
    private var callbackIntervalInMillis: Int = 0


    private fun setStartSession(progressTime: Long) {
        numberOfStartSession++
        startProgressTime = progressTime
    }

    private fun setUpdateSession(progressTime: Long) {
        numberOfUpdateSession++
        updateProgressTime = progressTime
    }

    private fun setStopSession(progressTime: Long) {
        numberOfStopSession++
        stopProgressTime = progressTime
    }

    fun setCallbackIntervalInSeconds(intervalInSecond: Int) {
        // Converts seconds to milliseconds, so 30 becomes 30000.
        callbackIntervalInMillis = intervalInSecond * 1000
    }

    fun getStartProgressTime(): Long {
        return startProgressTime
    }

    fun getUpdateProgressTime(): Long {
        return updateProgressTime
    }

    fun getStopProgressTime(): Long {
        return stopProgressTime
    }

    fun getNumberOfStartSession(): Int {
        return numberOfStartSession
    }

    fun getNumberOfUpdateSession(): Int {
        return numberOfUpdateSession
    }

    fun getNumberOfStopSession(): Int {
        return numberOfStopSession
    }

    fun getCallbackIntervalInMillis(): Int {
        return callbackIntervalInMillis
    }

    fun onPESCall(sessionEventType: SessionEventType, progressTime: Long) {
        // Event types other than the four listed leave all counters and times unchanged.
        when (sessionEventType) {
            SessionEventType.START -> setStartSession(progressTime)

            // PLAY and PAUSE both count as update sessions and share one progress time, so after a
            // play and then a pause the count is 2 and the time is the pause's.
            SessionEventType.PLAY -> setUpdateSession(progressTime)

            SessionEventType.PAUSE -> setUpdateSession(progressTime)

            SessionEventType.STOP -> setStopSession(progressTime)

            else -> {

            }
        }
    }

    /**
     * Resets the counters and times but keeps the callback interval.
     */
    fun clear() {
        numberOfStartSession = 0
        numberOfUpdateSession = 0
        numberOfStopSession = 0
        startProgressTime = 0
        updateProgressTime = 0
        stopProgressTime = 0
    }

    /**
     * Sends only the three counts; the progress times and the interval are read through the
     * getters instead.
     */
    fun generateQALogs() {
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_PES_CALL)
            .addMetric(PlaybackQAMetric.PES_START_SESSION, numberOfStartSession)
            .addMetric(PlaybackQAMetric.PES_UPDATE_SESSION, numberOfUpdateSession)
            .addMetric(PlaybackQAMetric.PES_STOP_SESSION, numberOfStopSession)
            .send()
    }
}
