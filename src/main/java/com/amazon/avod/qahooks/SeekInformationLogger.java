package com.amazon.avod.qahooks;

import com.amazon.avod.util.PlayerDLog;

/**
 * Singleton Seek value data class for PlaybackController
 * Stores, manipulates and handles logging for seek value
 */
public class SeekInformationLogger {
    /**
     * Holds only the most recent seek difference.
     */
    private long seekValue;

    public static SeekInformationLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private constructor for SeekInformationLogger
     */
    private SeekInformationLogger() {
    }


    /**
     * Records the seek difference and logs the seek metrics for QA.
     */
    public void onSeek(final long previousPosition, final long newPosition) {
        // Signed difference: positive is forward, negative is backward. For example, 10000 to 4000
        // gives -6000.
        setSeekValue(newPosition - previousPosition);

        // At most one metric is non-zero. -6000 reports FORWARD_SEEK 0 and BACKWARD_SEEK -6000; a
        // zero seek reports 0 for both.
        QALog.newQALog(PlaybackQAEvent.SEEK_STATE)
                .addMetric(PlaybackQAMetric.FORWARD_SEEK, Math.max(0, getSeekValue()))
                .addMetric(PlaybackQAMetric.BACKWARD_SEEK, Math.min(0, getSeekValue()))
                .send();

        PlayerDLog.logf("QaHook captures seek state action with diff as %d", getSeekValue());
    }

    private void setSeekValue(final long inputVal) {
        seekValue = inputVal;
    }

    public long getSeekValue() {
        return seekValue;
    }

    /**
     * Singleton idiom holder instance.
     */
    private static class SingletonHolder {
        private static final SeekInformationLogger INSTANCE = new SeekInformationLogger();
    }
}
