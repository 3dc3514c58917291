/*
 * Keeps process-wide trickplay state for QA on one shared instance. Each window start bumps an
 * image counter and sends it in a TRICKPLAY_WINDOW log. Each data report stores a presence flag
 * and sends it in a TRICKPLAY_DATA log. Both events carry their value under the same
 * TRICKPLAY_APPEAR metric, so the event type tells them apart.
 */
package com.amazon.avod.qahooks;

import com.amazon.avod.util.PlayerDLog;

/**
 * Singleton Trickplay data class for PlaybackController
 * Stores, manipulates and handles logging for trickplay info
 */
public class TrickplayLogger {
    private int mTrickplayImageCounter;
    /**
     * Stays false until the first data report.
     */
    private boolean mIsDataPresent;

    public static TrickplayLogger getInstance() {
        return TrickplayLogger.SingletonHolder.INSTANCE;
    }

    /**
     * Private constructor.
     */
    private TrickplayLogger() {
        mTrickplayImageCounter = 0;
    }

    public void onTrickplayWindowStarted() {
        // The count is raised before the log is built, so the first window logs 1, the second 2,
        // and so on.
        incrementTrickplayImageCount();
        QALog.newQALog(PlaybackQAEvent.TRICKPLAY_WINDOW)
                .addMetric(PlaybackQAMetric.TRICKPLAY_APPEAR, getTrickplayWindowImageCount())
                .send();
        PlayerDLog.logf("Trickplay_Window image count %s logged for QA hook", getTrickplayWindowImageCount());
    }

    public void onTrickplayDataReported(final boolean isDataPresent) {
        // The flag is stored before logging, so the log and the getter report the same value.
        setTrickplayData(isDataPresent);
        QALog.newQALog(PlaybackQAEvent.TRICKPLAY_DATA)
                .addMetric(PlaybackQAMetric.TRICKPLAY_APPEAR, getTrickplayDataAvailability())
                .send();
        PlayerDLog.logf("Trickplay_Data %s logged for QA hook", getTrickplayDataAvailability());
    }

    private void incrementTrickplayImageCount() {
        ++mTrickplayImageCounter;
    }

    private void setTrickplayData(final boolean isDataPresent) {
        mIsDataPresent = isDataPresent;
    }

    public int getTrickplayWindowImageCount() {
        return mTrickplayImageCounter;
    }

    public boolean getTrickplayDataAvailability() {
        return mIsDataPresent;
    }

    /**
     * Singleton idiom holder instance.
     */
    private static class SingletonHolder {
        private static final TrickplayLogger INSTANCE = new TrickplayLogger();
    }
}
