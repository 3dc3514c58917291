/*
 * An ad plan for server-inserted ads. It changes only how the absolute video duration is computed
 * and passes every constructor argument to AdManagerBasedAdPlan unchanged.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.QOSCommunicationService;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Implementation of Ad plan for server inserted advertisements.
 */
public class ServerInsertedAdManagerBasedAdPlan extends AdManagerBasedAdPlan {

    public ServerInsertedAdManagerBasedAdPlan(final AdManagerBasedFactory adManagerBasedFactory,
                                       final ExecutorService executor,
                                       final String adCacheId,
                                       final boolean isDynamicAdInsertion,
                                       @Nonnull final QOSCommunicationService qosCommunicationService) {
        super(adManagerBasedFactory, executor, adCacheId, isDynamicAdInsertion, qosCommunicationService);
    }

    @Override
    protected TimeSpan getAbsoluteVideoDuration(@Nonnull final TimeSpan videoClipDuration, @Nonnull final TimeSpan currentPositionInVideo) {
        // Adds the clip duration to the current position; for example, a 30 s clip at position 600
        // s gives an absolute duration of 630 s.
        return TimeSpan.add(videoClipDuration, currentPositionInVideo);
    }
}
