package com.amazon.avod.content.qahook

import com.amazon.avod.util.PlayerDLog

/**
 * PeriodId Logger is used to store the PeriodId data when the qaHook PLAYBACK_STREAM_PERIOD_VIEW_REPORT is listened and
 * captures the data when metrics reported.
 */
object PlaybackLiveDaiPeriodIdLogger {
    /**
     * Reading before the first onPlayback throws UninitializedPropertyAccessException.
     */
    lateinit var mPeriodId: String
        private set
    var mIsDai = false

    fun onPlayback(periodId: String) {
        // Once an id with an underscore is seen, later ids are ignored until mIsDai is set false
        // again.
        if (!mIsDai) {
            setPeriodIdValue(periodId)
            checkIsPeriodIdDai(periodId)
            PlayerDLog.logf("Period view PeriodId value logged from qahook: %s and isDai: %s", mPeriodId, mIsDai)
        }
    }

    private fun setPeriodIdValue(periodId: String) {
        mPeriodId = periodId
    }

    private fun checkIsPeriodIdDai(periodId: String) {
        mIsDai = periodId.contains("_")
    }
}
