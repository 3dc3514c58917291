/*
 * Tracks two manifest facts for QA hooks. onRequest marks that an encode-parameter request
 * happened, and onManifestAcquire stores whether the manifest is multi-period. Each immediately
 * sends its flag as a QA metric and a debug log, and resetManifest returns both flags to false.
 */
package com.amazon.avod.content.qahook

import com.amazon.avod.qahooks.PlaybackQAEvent
import com.amazon.avod.qahooks.PlaybackQAMetric
import com.amazon.avod.qahooks.QALog
import com.amazon.avod.util.PlayerDLog

/**
 * Manifest Data Logger is used for QA Hooks to get data about manifest metadata in content session.
 */
object QAManifestDataLogger {
    var mIsRequestedWithEncodeParam = false
    var mIsMultiPeriod = false

    fun onRequest() {
        // The flag is set before the log is built, so the HEX_ENCODED metric sent here is always
        // true.
        setManifestUrlEncodeStatus()
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_REQUEST)
            .addMetric(PlaybackQAMetric.HEX_ENCODED, mIsRequestedWithEncodeParam)
            .send()
        PlayerDLog.logf("Qahook HEX encoded manifest requested for Auxiliary card streams: %s", mIsRequestedWithEncodeParam)
    }

    fun onManifestAcquire(multiPeriod: Boolean) {
        setManifestType(multiPeriod)
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_MANIFEST)
            .addMetric(PlaybackQAMetric.MANIFEST, mIsMultiPeriod)
            .send()
        PlayerDLog.logf("Qahook manifest is multi period for Auxiliary card streams: %s", mIsMultiPeriod)
    }

    private fun setManifestUrlEncodeStatus() {
        mIsRequestedWithEncodeParam = true
    }

    private fun setManifestType(isMultiPeriod: Boolean) {
        mIsMultiPeriod = isMultiPeriod
    }

    fun resetManifest() {
        mIsRequestedWithEncodeParam = false
        mIsMultiPeriod = false
    }
}
