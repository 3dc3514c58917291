/*
 * Builds the immutable trigger that makes the ad-enabled playback state machine begin an ad break;
 * getType always reports BEGIN_AD_BREAK. The two shorter constructors delegate to the
 * four-argument one, which is the only place the fields are set. The break and the source must be
 * non-null, while either seek position may be null when the break was not reached through a seek.
 * A plain break trigger therefore carries null seek positions and TriggerSource.UNKNOWN.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.fsm.TriggerSource;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Indicates the start of an ad break. When the break is entered because of a seek (chaptering),
 * the trigger also carries the position the seek started from and its target.
 */
public class AdBreakTrigger implements Trigger<PlayerTriggerType> {
    private final AdBreak mBreak;
    private final TimeSpan mSeekTarget;
    private final TimeSpan mSeekStartPosition;
    private final TriggerSource mSource;

    /**
     * @param adBreak The ad break to play.
     */
    public AdBreakTrigger(@Nonnull final AdBreak adBreak) {
        // Leaves both seek positions null, so callers of getSeekTarget and getSeekStartPosition
        // must handle null for breaks not entered through a seek.
        this(adBreak, null, null, TriggerSource.UNKNOWN);
    }

    /**
     * @param adBreak The ad break to play.
     * @param seekTarget Where playback resumes after the break.
     * @param seekStartPosition The play head when the seek started.
     */
    public AdBreakTrigger(@Nonnull final AdBreak adBreak, @Nullable final TimeSpan seekTarget,
            @Nullable final TimeSpan seekStartPosition) {
        this(adBreak, seekTarget, seekStartPosition, TriggerSource.UNKNOWN);
    }

    /**
     * @param adBreak The ad break to play.
     * @param seekTarget Where playback resumes after the break.
     * @param seekStartPosition The play head when the seek started.
     * @param source What caused the trigger.
     */
    public AdBreakTrigger(@Nonnull final AdBreak adBreak, @Nullable final TimeSpan seekTarget,
            @Nullable final TimeSpan seekStartPosition, @Nonnull final TriggerSource source) {
        // checkNotNull throws NullPointerException carrying the parameter name, so a missing break
        // or source fails here at construction rather than later when the trigger is read.
        mBreak = Preconditions.checkNotNull(adBreak, "adBreak");
        // Seek positions are stored without checks: either may be null on its own, and their
        // relative order is not validated.
        mSeekTarget = seekTarget;
        mSeekStartPosition = seekStartPosition;
        mSource = Preconditions.checkNotNull(source, "source");
    }

    @Override
    public PlayerTriggerType getType() {
        // The type comes from the class, not from the constructor arguments, so every instance is
        // matched as the same trigger type.
        return AdEnabledPlayerTriggerType.BEGIN_AD_BREAK;
    }

    @Nonnull
    public AdBreak getBreak() {
        return mBreak;
    }

    @Nullable
    public TimeSpan getSeekTarget() {
        return mSeekTarget;
    }

    @Nullable
    public TimeSpan getSeekStartPosition() {
        return mSeekStartPosition;
    }

    @Nonnull
    public TriggerSource getSource() {
        return mSource;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", getType())
                .add("break", mBreak)
                .add("seekTarget", mSeekTarget)
                .add("source", mSource)
                .toString();
    }
}
