/*
 * Trigger of type MONITOR_PRIMARY_CONTENT that tells the state machine where to start monitoring
 * primary content for ad breaks. It carries a start time plus a TimeCodePositionType saying how
 * that time is read; the one-argument constructor chooses RELATIVE.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * A {@link Trigger} to transition to the state where the primary content is monitored
 * for ad breaks.  Specifies where the monitor should start.
 */
public class MonitorTrigger implements Trigger<PlayerTriggerType> {
    private final TimeSpan mStartTime;
    private final TimeCodePositionType mTimeCodePositionType;

    public MonitorTrigger(final TimeSpan startTime) {
        // Callers that pass only a time get a RELATIVE position type.
        this(startTime, TimeCodePositionType.RELATIVE);
    }

    public MonitorTrigger(@Nonnull final TimeSpan startTime,
            @Nonnull final TimeCodePositionType timeCodePositionType) {
        mStartTime = Preconditions.checkNotNull(startTime);
        // Both values are required; a null fails with a NullPointerException when the trigger is
        // built.
        mTimeCodePositionType = Preconditions.checkNotNull(timeCodePositionType, "TimeCodePositionType");
    }

    @Nonnull
    public TimeSpan getStartTime() {
        return mStartTime;
    }

    @Override
    public PlayerTriggerType getType() {
        return AdEnabledPlayerTriggerType.MONITOR_PRIMARY_CONTENT;
    }

    @Nonnull
    public TimeCodePositionType getTimeCodePositionType() {
        return mTimeCodePositionType;
    }

    @Override
    public String toString() {
        // Only the start time is printed, not the position type; Locale.US keeps the format the
        // same on every device locale.
        return String.format(Locale.US, "MonitorTrigger:%s", mStartTime);
    }

}
