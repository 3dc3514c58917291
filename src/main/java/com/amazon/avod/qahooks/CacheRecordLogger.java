/*
 * Marks in a shared instance that a new detail-page cache was created, then sends that flag in a
 * QA log and writes it to the debug log.
 */
package com.amazon.avod.qahooks;

import com.amazon.avod.util.PlayerDLog;

public class CacheRecordLogger {

    private boolean mIsNewCacheRecorded = false;

    private CacheRecordLogger() {

    }

    public static CacheRecordLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void onStarted() {
        // The flag is set before sending, so the metric always reports true; nothing here clears
        // it.
        setCacheRecord(true);
        QALog.newQALog(PlaybackQAEvent.CREATE_NEW_CACHE)
        .addMetric(PlaybackQAMetric.DETAIL_PAGE_CACHE, getCacheRecord())
        .send();

        PlayerDLog.logf("New cache recorded %s for QA hook from detail page", getCacheRecord());
    }

    private void setCacheRecord(final boolean recordStatus) {
        mIsNewCacheRecorded = recordStatus;
    }

    public boolean getCacheRecord() {
        return mIsNewCacheRecorded;
    }

    private static class SingletonHolder {
        private static final CacheRecordLogger INSTANCE = new CacheRecordLogger();
    }
}
