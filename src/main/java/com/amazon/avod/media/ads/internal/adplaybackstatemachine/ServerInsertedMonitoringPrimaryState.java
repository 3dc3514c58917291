/*
 * Watches the primary playhead and fires an ad-break trigger when it reaches the next scheduled
 * server-inserted break, while live ad tracking runs. On every entry it reads the current position
 * from the proxy player and asks the selector for the next break in the context's plan. A break
 * that qualifies is preloaded, marked scheduled, and given one timeline task on the primary player
 * at the break's start time. Because of that mark, re-entering the state (for example on
 * AD_PLAN_READY) never schedules the same break twice. Exit deinitializes live tracking unless the
 * config deinitializes it on playback stop.
 */
package com.amazon.avod.media.ads.internal.adplaybackstatemachine;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.LiveAdTrackingManager;
import com.amazon.avod.media.ads.internal.state.AdBreakTrigger;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlaybackState;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlayerStateType;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.monitoring.TimelineMonitoringTask;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A state which observes and monitors the playhead of the primary video, and triggers a new
 * ad break once the playhead position reaches the next {@link AdBreak}. The state also
 * initializes live ad tracking while it is active.
 */
class ServerInsertedMonitoringPrimaryState extends AdEnabledPlaybackState {
    private final TimelineMonitor mTimelineMonitor;
    /**
     * Holds only the most recently scheduled task; each new schedule replaces the reference.
     */
    private TimelineMonitoringTask mMonitoringTask;
    private final AdBreakSelector mBreakSelector;
    private final LiveAdTrackingManager mLiveAdTrackingManager;

    public ServerInsertedMonitoringPrimaryState(final AdPlaybackStateMachineContext context,
                                                final TimelineMonitor timelineMonitor,
                                                final AdBreakSelector adBreakSelector,
                                               @Nonnull final LiveAdTrackingManager liveAdTrackingManager) {
        super(AdEnabledPlayerStateType.MONITORING_FOR_AD_BREAK, context);
        mTimelineMonitor = timelineMonitor;
        mBreakSelector = adBreakSelector;
        mLiveAdTrackingManager = Preconditions.checkNotNull(liveAdTrackingManager, "liveAdTrackingManager");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> previousTrigger) {
        // The proxy player's millisecond position is the point the next break is chosen from.
        // Tracking is initialized after scheduling, and on every entry.
        setNextBreak(TimeSpan.fromMilliseconds(getContext().getVideoPlayerProxy().getCurrentPosition()));
        mLiveAdTrackingManager.init();
    }

    private void setNextBreak(final TimeSpan currentPosition) {
        final AdBreak nextBreak = mBreakSelector.selectNextBreak(getContext().getPlan(), currentPosition);
        // Skips scheduling when there is no next break, when it is a pre-roll, or when it was
        // already scheduled by an earlier entry.
        if ((nextBreak != null) && (nextBreak.getAdPositionType() != AdPositionType.PRE_ROLL) && !nextBreak.isAdBreakScheduled()) {
            final VideoPlayer videoPlayer = getContext().getVideoPlayerProxy();

            // The preload position comes from the primary player, while break selection used the
            // proxy player's position.
            nextBreak.preload(
                    TimeSpan.fromMilliseconds(getContext().getPrimaryPlayer().getCurrentPosition()),
                    getContext().shouldStoreInPersistentCache(nextBreak.getAdPositionType()),
                    getConsumptionId());

            final Runnable monitorAction = new Runnable() {
                @Override
                public void run() {
                    // Stops a second trigger when the break is already playing, so the state
                    // machine does not get a duplicate BEGIN_AD_BREAK for the same break.
                    if (nextBreak.isAdBreakInProgress()) {
                        PlayerDLog.logf("ServerInsertedPlaybackSession: Ignoring the AdBreak(ID: %s) trigger as it already in progress.",
                                nextBreak.getId());
                    } else {
                        // The proxy position is recorded on the break before the trigger fires, so
                        // the ad break state can read when the break was reached.
                        nextBreak.setAdTriggeredTimeStamp(TimeSpan.fromMilliseconds(videoPlayer.getCurrentPosition()));
                        doTrigger(new AdBreakTrigger(nextBreak));
                        PlayerDLog.logf("ServerInsertedPlaybackSession: Monitoring State triggering adBreak from position: %s",
                                TimeSpan.fromMilliseconds(videoPlayer.getCurrentPosition()));
                    }
                }
            };

            final TimeSpan monitoringTaskPositionTime = nextBreak.getStartTime();
            PlayerDLog.logf("ServerInsertedPlaybackSession: scheduling next AdBreak. Selected AdBreaks absoluteAdBreakStartTime: %s, "
                            + "current primaryContentTime: %s.",
                    monitoringTaskPositionTime, currentPosition);

            mMonitoringTask = new TimelineMonitoringTask(monitorAction, monitoringTaskPositionTime, true, false);
            // The break is marked before the task is handed to the monitor, so any later
            // setNextBreak call skips it.
            nextBreak.adBreakScheduled();
            mTimelineMonitor.scheduleTask(getContext().getPrimaryPlayer(), mMonitoringTask);
        }
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> nextTrigger) {
        // Live tracking is deinitialized on exit only when the config does not deinitialize it on
        // playback stop.
        if (!getContext().getAdsConfig().shouldDeinitOnPlaybackStop()) {
            mLiveAdTrackingManager.deInit();
        }
    }
}
