package com.amazon.avod.media.ads.internal.adplaybackstatemachine;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.state.AdBreakTrigger;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlaybackState;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlayerStateType;
import com.amazon.avod.media.ads.internal.state.PrerollStatus;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Determines whether a preroll ad break is available at the playback start time.
 * If it is, the state triggers a transition to that break; otherwise it triggers regular playback.
 * The preroll status is then reported as a metric.
 */
public class CheckPrerollState extends AdEnabledPlaybackState {

    /**
     * The services used to find the first break in the plan.
     */
    protected final AdBreakSelector mBreakSelector;

    /**
     * Constructs the state using the shared context, using the {@link AdBreakSelector}
     * to find the first break in the plan.
     */
    public CheckPrerollState(@Nonnull final AdPlaybackStateMachineContext context,
                             @Nonnull final AdBreakSelector breakSelector) {

        // This state uses the CHECK_PREROLL type and takes the plan and start time from the shared
        // context.
        super(AdEnabledPlayerStateType.CHECK_PREROLL, context);
        mBreakSelector = Preconditions.checkNotNull(breakSelector, "breakSelector");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> previousTrigger) {

        final TimeSpan startTime = getContext().getVideoSpecification().getStartTime();
        // The break chosen for the start time may be null or unplayable; PrerollStatus decides
        // whether it is usable.
        final AdBreak breakToCheck = mBreakSelector.selectNextBreak(getContext().getPlan(), startTime);

        final PrerollStatus prerollStatus = PrerollStatus.getPrerollStatus(startTime, breakToCheck, getContext());

        // Only a status marked available starts the break; in every other case playback starts
        // with PLAY and no pre-roll.
        if (prerollStatus.isAvailableForPlayback()) {
            doTrigger(new AdBreakTrigger(breakToCheck));
        } else {
            doTrigger(PlayerTriggers.PLAY);
        }

        // The status is reported on both branches, after the trigger has been fired.
        reportPrerollStatus(prerollStatus);
    }

    /**
     * Logs the preroll status and reports it as a metric on the primary event reporter.
     */
    protected void reportPrerollStatus(@Nonnull final PrerollStatus prerollStatus) {
        PlayerDLog.logf("CheckPrerollState - Preroll: %s", prerollStatus.getReportingName());
        // Reported as an "AdEvent" / "AdPreroll" metric, with the status's reporting name as the
        // value and the other fields null.
        getContext().getPrimaryEventReporter().reportMetric("AdEvent",
                "AdPreroll", null, prerollStatus.getReportingName(),
                null);
    }
}
