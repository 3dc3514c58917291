/*
 * Adapts the generic playback-resources types to the Prime Video interface so callers can read
 * title-level data. The Optional-wrapper overload unwraps down to the resources and delegates to
 * the resources overload. That overload returns the object itself when it already implements the
 * interface, wraps a PlaybackResourcesV2 in PrimeVideoPlaybackResourcesV2, and otherwise logs and
 * returns null. The two helper queries treat that null as absent or false.
 */
package com.amazon.avod.playbackresource;

import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrimeVideoPlaybackResourceTransformer {

    @Nonnull
    public static Optional<CatalogTitleModel> getTitleModel(@Nonnull final Optional<PlaybackResourcesWrapperInterface> maybePlaybackResourceWrapper) {
        final PrimeVideoPlaybackResourcesInterface maybeResources =
                PrimeVideoPlaybackResourceTransformer.transform(maybePlaybackResourceWrapper);
        if (maybeResources == null) {
            return Optional.absent();
        }
        return maybeResources.getTitleModel();
    }

    /***
     * Returns true IFF PRS response contains channel schedule
     */
    public static boolean hasChannelSchedule(@Nonnull final Optional<PlaybackResourcesWrapperInterface> maybePlaybackResources) {
        final PrimeVideoPlaybackResourcesInterface videoPlaybackResources =
                PrimeVideoPlaybackResourceTransformer.transform(maybePlaybackResources);
        if (videoPlaybackResources == null) {
            return false;
        }
        // A plain PlaybackResourcesV2 is wrapped in PrimeVideoPlaybackResourcesV2, whose schedule
        // is always absent, so it always gives false here.
        return videoPlaybackResources.getChannelSchedule().isPresent();
    }

    @Nullable
    public static PrimeVideoPlaybackResourcesInterface transform(@Nonnull final Optional<PlaybackResourcesWrapperInterface> maybePlaybackResourceWrapper) {
        if (!maybePlaybackResourceWrapper.isPresent()) {
            return null;
        }

        // An absent wrapper and a wrapper without resources both end as null.
        return transform(maybePlaybackResourceWrapper.get().getPlaybackResources().orNull());
    }

    @Nullable
    public static PrimeVideoPlaybackResourcesInterface transform(@Nullable final PlaybackResourcesInterface playbackResources) {
        if (playbackResources == null) {
            return null;
        }

        // Checked before the V2 case because PrimeVideoPlaybackResourcesV2 is itself a
        // PlaybackResourcesV2; this order returns an already adapted object unchanged instead of
        // wrapping it again.
        if (playbackResources instanceof PrimeVideoPlaybackResourcesInterface) {
            return (PrimeVideoPlaybackResourcesInterface) playbackResources;
        }

        if (playbackResources instanceof PlaybackResourcesV2) {
            final PlaybackResourcesV2 playbackResourcesV2 = (PlaybackResourcesV2) playbackResources;
            return new PrimeVideoPlaybackResourcesV2(playbackResourcesV2);
        }

        PlayerDLog.warnf("PrimeVideoPlaybackResourceTransformer can not transform playbackResources to primeVideoPlaybackResources");
        return null;
    }
}
