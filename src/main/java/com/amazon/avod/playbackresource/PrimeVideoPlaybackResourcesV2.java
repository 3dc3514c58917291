/*
 * Adapts a PlaybackResourcesV2 response to the Prime Video interface by copying it through the
 * superclass constructor and answering the extra queries. Runtime is computed once at construction
 * from the audio/video URLs. UHD support is delegated to PlaybackUhdUtils using the response's
 * video quality, and the title id is the inherited field. Every other Prime-specific getter
 * returns an empty list, an absent Optional or null.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.PRSException;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.core.ContentRestrictionDataModel;
import com.amazon.avod.core.LinearRestrictionChallengeDataModel;
import com.amazon.avod.core.PlaybackRestrictionChallengeDataModel;
import com.amazon.avod.liveschedule.ChannelScheduleModel;
import com.amazon.avod.playbackclient.displaymode.PlaybackUhdUtils;
import com.amazon.avod.playbackclient.resume.internal.Bookmark;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PrimeVideoPlaybackResourcesV2 extends PlaybackResourcesV2 implements PrimeVideoPlaybackResourcesInterface {

    /**
     * Shared singleton, consulted on each isUhd call.
     */
    private PlaybackUhdUtils mPlaybackUhdUtils = PlaybackUhdUtils.INSTANCE;
    @Nonnull
    private final long mRuntimeMillis;

    public PrimeVideoPlaybackResourcesV2(@Nonnull final PlaybackResourcesV2 playbackResources) {
        super(playbackResources);

        // Computed once here, and getRuntimeMillis returns this stored value.
        mRuntimeMillis = getRuntimeMillisFromAudioVideoUrls(playbackResources.getAudioVideoUrls());
    }

    @Override
    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Override
    @Nonnull
    public ImmutableList<AudioLanguageAsset> getCatalogAudioTracks() {
        return ImmutableList.of();
    }

    @Override
    public Optional<PRSException> getRightsException() {
        return Optional.absent();
    }

    @Override
    public boolean isUhd() {
        // Re-evaluated on every call from the current videoQuality().
        return mPlaybackUhdUtils.isUhdPlaybackAvailable(videoQuality());
    }

    @Nonnull
    @Override
    public Optional<CatalogTitleModel> getTitleModel() {
        return Optional.absent();
    }

    @Nullable
    @Override
    public LinearRestrictionChallengeDataModel getLinearRestrictionChallengeDataModel() {
        return null;
    }

    @Nullable
    @Override
    public PlaybackRestrictionChallengeDataModel getPlaybackRestrictionChallengeDataModel() {
        return null;
    }

    @Nonnull
    @Override
    public Optional<ContentRestrictionDataModel> getContentRestrictionDataModel() {
        return Optional.absent();
    }

    @Nonnull
    @Override
    public Optional<ChannelScheduleModel> getChannelSchedule() {
        return Optional.absent();
    }

    @Nonnull
    @Override
    public Optional<Bookmark> getCloudBookmark() {
        return Optional.absent();
    }

    @Override
    public long getRuntimeMillis() {
        return mRuntimeMillis;
    }

    @Nonnull
    @Override
    public Optional<Boolean> isRentalClockStarted() {
        return Optional.absent();
    }

    @Nonnull
    @Override
    public Optional<Integer> getRentalTermHoursToPlayback() {
        return Optional.absent();
    }

    @Nonnull
    @Override
    public Optional<String> getBenefitTier() {
        return Optional.absent();
    }


    @Nonnull
    private Long getRuntimeMillisFromAudioVideoUrls(@Nonnull final Optional<AudioVideoUrls> contactAudioVideoUrl) {
        // Only the first content URL is examined, and only when its startUtcMillis is exactly -1;
        // an absent value, an empty URL list or any other start gives 0. Example: a start of -1
        // with a duration of 5400000 gives 5400000, while a start of 1000 gives 0.
        if (!(contactAudioVideoUrl.isPresent() && contactAudioVideoUrl.get().getContentUrls().size() > 0 &&
                contactAudioVideoUrl.get().getContentUrls().get(0).getStartUtcMillis() == -1)) {
            return 0L;
        }
        final long duration = contactAudioVideoUrl.get().getContentUrls().get(0).getDurationMillis();
        // Clamps a negative duration, such as -5, to 0.
        return Math.max(duration, 0L);
    }
}
