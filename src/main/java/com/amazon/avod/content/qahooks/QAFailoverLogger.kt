package com.amazon.avod.content.qahooks

import com.amazon.avod.content.urlvending.ContentUrl
import com.amazon.avod.qahooks.PlaybackQAEvent
import com.amazon.avod.qahooks.PlaybackQAMetric
import com.amazon.avod.qahooks.QALog
import com.amazon.avod.util.DLog

/**
 * Contains methods for logging any failover events that happen within the Exposeplayer.
 */
object QAFailoverLogger {

    /**
     * Once set to true this flag stays true across later failovers until resetFailoverStatus is
     * called, so the metric reports whether any failover since the last reset changed the URL.
     */
    var mIsContentUrlChanged = false

    /**
     * Called whenever a failover event happens. Updates the contentUrlChanged metric (true if the old contentUrl and
     * new contentUrl are different) and sends it to the QA log.
     */
    fun onFailoverEvent(oldContentUrl: ContentUrl, newContentUrl: ContentUrl) {
        setFailoverStatus(oldContentUrl, newContentUrl)
        QALog.newQALog(PlaybackQAEvent.PLAYBACK_FAILOVER)
                .addMetric(PlaybackQAMetric.PLAYBACK_CONTENT_URL_CHANGE, mIsContentUrlChanged)
                .send()
        DLog.logf("Qahook failover oldContentUrl is: %s, newContentUrl is: %s", oldContentUrl, newContentUrl)
    }

    /** Converts the oldContentUrl and newContentUrl into Strings and compares them. If they don't match, sets
     * mIsContentUrlChanged to true. */
    private fun setFailoverStatus(oldContentUrl: ContentUrl, newContentUrl: ContentUrl) {
        // The URLs are compared by their string forms, so two ContentUrl objects that print the
        // same count as unchanged.
        if (oldContentUrl.toString() != newContentUrl.toString()) {
            mIsContentUrlChanged = true
        }
    }

    /** Resets mIsContentUrlChanged to false. */
    fun resetFailoverStatus() {
        mIsContentUrlChanged = false
    }
}
