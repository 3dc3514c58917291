/*
 * Declares a timeline contract in nanoseconds: methods take a long position and return a long
 * position or elapsed duration, durations come back as TimeSpan, and a position maps to a
 * ContentType. Two notifyAdPlanRetrievalComplete overloads take an AdPlan, one with a playback
 * state machine context. No implementation is shown here, so all behaviour rests with
 * implementers.
 */
package com.amazon.avod.playback;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.playback.player.actions.TimeCodePositionType;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface TimelineManager {
    
    @Nonnull
    TimeSpan getMainContentDuration();

    TimeSpan getAuxContentDuration();

    @Nonnull
    ContentType getContentType(final long positionInNanos) ;

    long getPositionIncludingAdsInNanos(@Nonnegative final long positionInNanos);

    long getPositionIncludingAdsAndAuxFromPositionIncludingAuxInNanos(@Nonnull final long positionInNanos);

    long getPositionExcludingAdsInNanos(@Nonnegative final long positionInNanos);

    /**
     * This overload accepts a null AdPlan, while the single-argument overload below requires one.
     */
    void notifyAdPlanRetrievalComplete(@Nullable final AdPlan adPlan, @Nonnull final AdPlaybackStateMachineContext context);
    
    void notifyAdPlanRetrievalComplete(@Nonnull final AdPlan adPlan);

    long getFirstAuxClipStartPositionInNanos(@Nonnegative final long positionInNanos);

    long getElapsedAuxContentDurationInNanos(@Nonnegative final long positionInNanos);

    /**
     * Same as the single-argument form, with a TimeCodePositionType argument added.
     */
    long getElapsedAuxContentDurationInNanos(@Nonnegative final long positionInNanos, @Nonnull TimeCodePositionType timeCodePositionType);
}
