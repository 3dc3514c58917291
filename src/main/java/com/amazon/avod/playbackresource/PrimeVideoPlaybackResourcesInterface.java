/*
 * Extends the playback-resources contract with title, audio, rights, UHD, restriction, schedule,
 * bookmark, runtime, rental and benefit-tier data; PrimeVideoPlaybackResourcesV2 is one
 * implementation, and PrimeVideoPlaybackResourceTransformer produces it.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.PRSException;
import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.core.ContentRestrictionDataModel;
import com.amazon.avod.core.LinearRestrictionChallengeDataModel;
import com.amazon.avod.core.PlaybackRestrictionChallengeDataModel;
import com.amazon.avod.liveschedule.ChannelScheduleModel;
import com.amazon.avod.playbackclient.resume.internal.Bookmark;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface PrimeVideoPlaybackResourcesInterface extends PlaybackResourcesInterface {
    @Nonnull
    String getTitleId();

    @Nonnull
    ImmutableList<AudioLanguageAsset> getCatalogAudioTracks();

    Optional<PRSException> getRightsException();

    boolean isUhd();

    /**
     * The two challenge models signal absence with null, while the other optional values use Guava
     * Optional.
     */
    @Nullable
    LinearRestrictionChallengeDataModel getLinearRestrictionChallengeDataModel();

    @Nullable
    PlaybackRestrictionChallengeDataModel getPlaybackRestrictionChallengeDataModel();

    @Nonnull
    Optional<ContentRestrictionDataModel> getContentRestrictionDataModel();

    @Nonnull
    Optional<ChannelScheduleModel> getChannelSchedule();

    @Nonnull
    Optional<Bookmark> getCloudBookmark();

    /**
     * A plain long with no absent state; the V2 implementation returns 0 when its runtime rule
     * does not apply.
     */
    long getRuntimeMillis();

    @Nonnull
    Optional<Boolean> isRentalClockStarted();

    @Nonnull
    Optional<Integer> getRentalTermHoursToPlayback();

    @Nonnull
    Optional<String> getBenefitTier();
}
