/*
 * Keeps the latest SYE timeline and stopped state to answer position queries. Each timeline update
 * forwards the current position to the listener proxy, stores the timeline, clears any pending
 * seek position and stamps the local time of the update. Until the first update, position queries
 * return 0 and the playback type reads as live. A position set by setSeekingPosUtcMillis overrides
 * the current position until the next update.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.sye.SystemTimeProvider;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.PlaybackType;
import com.amazon.sye.PlayerState;
import com.amazon.sye.TimelineInfo;
import com.amazon.sye.player.playerListeners.OnStateChange;
import com.amazon.sye.player.playerListeners.OnTimelineUpdate;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Current timeline info
 */
public class SyeTimelineHolder implements OnTimelineUpdate, OnStateChange {
    /** Used to indicate if there is no seeking position */
    private static final long INVALID_TIME = -1L;
    /**
     * Created here rather than injected; supplies the wall clock used to stamp updates and to
     * extrapolate the live head.
     */
    private final SystemTimeProvider mSystemTimeProvider = new SystemTimeProvider();
    private final PlaybackListenerProxy mPlaybackListenerProxy;
    private final SyeConfig mConfig;
    private long mSeekingPosUtcMillis = INVALID_TIME;
    /**
     * Local wall-clock time of the last timeline update, or INVALID_TIME before the first one.
     */
    private long mLastTimelineUpdated = INVALID_TIME;
    private TimelineInfo mTimeline;
    /**
     * True only while the latest state change was to kStopped.
     */
    private boolean mPlaybackHasStopped = false;

    public SyeTimelineHolder(@Nonnull final PlaybackListenerProxy playbackListenerProxy,
                             @Nonnull final SyeConfig syeConfig) {
        mPlaybackListenerProxy = Preconditions.checkNotNull(playbackListenerProxy, "playbackListenerProxy");
        mConfig = Preconditions.checkNotNull(syeConfig, "config");
    }

    @Override
    public void onTimelineUpdate(@Nonnull final TimelineInfo timelineInfo) {
        mPlaybackListenerProxy.onTimeDataChange(timelineInfo.getCurrentPosUtcMillis());

        mTimeline = timelineInfo;
        // A timeline update means any seek has landed, so the seek override is dropped.
        mSeekingPosUtcMillis = INVALID_TIME;
        mLastTimelineUpdated = mSystemTimeProvider.getSystemCurrentTimeMillis();
    }

    public PlaybackType getPlaybackType() {
        return mTimeline == null ? PlaybackType.kLive : mTimeline.getPlaybackType();
    }

    public long getCurrentPosUtcMillis() {
        if (mSeekingPosUtcMillis != INVALID_TIME) {
            return mSeekingPosUtcMillis;
        } else {
            return mTimeline == null ? 0 : mTimeline.getCurrentPosUtcMillis();
        }
    }

    /**
     * Example: with the config on, the player stopped, and a live position of 1000000 last
     * reported 4000 ms ago, this returns 1004000. Otherwise it returns the stored live position,
     * or 0 when there is no timeline.
     */
    public long getLivePosUtcMillis() {
        return mTimeline == null ? 0 :
                mConfig.getUpdateLiveHeadWhilePausing()
                && mPlaybackHasStopped
                && mLastTimelineUpdated != INVALID_TIME ?
                    mTimeline.getLivePosUtcMillis() + (mSystemTimeProvider.getSystemCurrentTimeMillis() - mLastTimelineUpdated) :
                    mTimeline.getLivePosUtcMillis();
    }

    /**
     * Passing INVALID_TIME (-1) clears the override.
     */
    public void setSeekingPosUtcMillis(long seekingPosUtcMillis) {
        mSeekingPosUtcMillis = seekingPosUtcMillis;
    }

    @Override
    public void onStateChange(@Nonnull PlayerState oldState, @Nonnull PlayerState newState) {
        if (newState == PlayerState.kStopped) {
            mPlaybackHasStopped = true;
        } else {
            mPlaybackHasStopped = false;
        }
    }
}
