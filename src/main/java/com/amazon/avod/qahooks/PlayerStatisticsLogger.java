/*
 * Reads the renderer's total dropped-frame count from player statistics and sends it as a
 * frame-drop QA event. One lazily created instance keeps the latest count, so getTotalFrameDrops
 * returns the value stored by the most recent onStarted call, or 0 before any call.
 */
package com.amazon.avod.qahooks;

import com.amazon.avod.media.playback.support.PlayerStatistics;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;

/**
 * This class acts on events to provide the PlayerStatistics
 */
public class PlayerStatisticsLogger {

    private static class SingletonHolder {
        private static final PlayerStatisticsLogger INSTANCE = new PlayerStatisticsLogger();
    }

    public static PlayerStatisticsLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PlayerStatisticsLogger() {}

    private int mTotalFrameDrops = 0;

    public void onStarted(@Nonnull final PlayerStatistics playerStatistics) {
        // The count is stored first so the QA metric and debug log both report this new value.
        setFrameDrops(playerStatistics.getRendererPerformanceData().getTotalRenderDropNum());

        QALog.newQALog(PlaybackQAEvent.FRAME_DROP)
                .addMetric(PlaybackQAMetric.FRAME_DROP_NUMBER, getTotalFrameDrops()).send();

        PlayerDLog.logf("Total Frame Drops %s logged for QA hook", getTotalFrameDrops());

    }

    private void setFrameDrops(final int totalFrameDrops) {
        mTotalFrameDrops = totalFrameDrops;
    }

    public int getTotalFrameDrops() {
        return mTotalFrameDrops;
    }
}
