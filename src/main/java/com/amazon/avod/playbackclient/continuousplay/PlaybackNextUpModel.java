/*
 * Describes one title offered next for playback in final fields: identifiers, episode and season
 * numbers, autoplay and next-up card flags, ratings, card image, analytics, stream status polling
 * settings, display points and an optional playback envelope. The constructor is package-private,
 * so code outside this package creates instances through Builder. A caller gets one from
 * newBuilder, calls any setters in any order, then calls build, which copies the builder's current
 * values into a new model. The constructor checks only numTitlesToAutoPlay and analytics. Every
 * other value is stored as the builder holds it, including the defaults of setters that were never
 * called.
 */
package com.amazon.avod.playbackclient.continuousplay;

import com.amazon.avod.media.playback.CatalogContentType;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Model that describes the next title offered for playback.
 */
public class PlaybackNextUpModel {

    private final String mTitleId;
    private final String mTitleName;
    private final int mNextEpisodeNumber;
    private final int mNextEpisodeSeasonNumber;
    private final boolean mIsAutoPlayEnabled;
    private final boolean mShouldShowNextUpCard;
    private final int mNumTitlesToAutoPlay;
    private final Long mAutoplayTimerSeconds;
    private final boolean mIsEntitled;
    private final boolean mHasSubtitles;
    private final CatalogContentType mCatalogContentType;
    private final String mRegulatoryRating;
    private final String mAmazonMaturityRating;
    private final String mNextUpCardImageUrl;
    /**
     * Never null, because the constructor rejects null and the Builder starts it as an empty map.
     */
    private final ImmutableMap<String, String> mAnalytics;
    private final String mStreamStatusPollingUrl;
    private final int mStreamStatusPollingFrequencyInSec;
    /**
     * Holds whatever map the builder held: an ImmutableMap copy when setDisplayAt was called, and
     * null if it never was.
     */
    private final Map<String, Integer> mDisplayAt;
    private final PlaybackEnvelope mPlaybackEnvelope;
    private final String mSeriesTitle;
    private final boolean mIsChainedNextUp;

    /**
     * Package-private, so callers outside the package go through Builder.build. The argument order
     * must match the call in build exactly, because neighbouring parameters share types (the two
     * episode ints, the two leading booleans) and a swap would still compile.
     */
    PlaybackNextUpModel(@Nullable final String titleId,
                        @Nullable final String titleName,
                        final int nextEpisodeNumber,
                        final int nextEpisodeSeasonNumber,
                        final boolean isAutoPlayEnabled,
                        final boolean shouldShowNextUpCard,
                        final int numTitlesToAutoPlay,
                        @Nullable final Long autoplayTimerSeconds,
                        final boolean isEntitled,
                        final boolean hasSubtitles,
                        @Nonnull final CatalogContentType catalogContentType,
                        @Nullable final String regulatoryRating,
                        @Nullable final String amazonMaturityRating,
                        @Nonnull final String nextUpCardImageUrl,
                        @Nonnull final ImmutableMap<String, String> analytics,
                        @Nullable final String streamStatusPollingUrl,
                        final int streamStatusPollingFrequencyInSec,
                        @Nonnull final Map<String, Integer> displayAt,
                        @Nullable final PlaybackEnvelope playbackEnvelope,
                        @Nullable final String seriesTitle,
                        final boolean isChainedNextUp) {
        mTitleId = titleId;
        mTitleName = titleName;
        mNextEpisodeNumber = nextEpisodeNumber;
        mNextEpisodeSeasonNumber = nextEpisodeSeasonNumber;
        mIsAutoPlayEnabled = isAutoPlayEnabled;
        mShouldShowNextUpCard = shouldShowNextUpCard;
        // Passed through Preconditions2.checkNonNegativeWeakly with 0 as its second argument, and
        // the getter's @Nonnegative rests on this call.
        mNumTitlesToAutoPlay = Preconditions2.checkNonNegativeWeakly(numTitlesToAutoPlay, 0, "numTitlesToAutoPlay");
        mAutoplayTimerSeconds = autoplayTimerSeconds;
        mIsEntitled = isEntitled;
        mHasSubtitles = hasSubtitles;
        mCatalogContentType = catalogContentType;
        mRegulatoryRating = regulatoryRating;
        mAmazonMaturityRating = amazonMaturityRating;
        mNextUpCardImageUrl = nextUpCardImageUrl;
        // Throws NullPointerException when build runs if setAnalytics was given null, because the
        // builder setter stores null without checking.
        mAnalytics = Preconditions.checkNotNull(analytics, "analytics");
        mStreamStatusPollingUrl = streamStatusPollingUrl;
        mStreamStatusPollingFrequencyInSec = streamStatusPollingFrequencyInSec;
        // Stored by reference with no copy here, so the map is immutable only when it came through
        // setDisplayAt's copy.
        mDisplayAt = displayAt;
        mPlaybackEnvelope = playbackEnvelope;
        mSeriesTitle = seriesTitle;
        mIsChainedNextUp = isChainedNextUp;
    }

    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    @Nullable
    public String getTitleId() {
        return mTitleId;
    }

    @Nullable
    public String getTitleName() {
        return mTitleName;
    }

    public int getNextEpisodeNumber() {
        return mNextEpisodeNumber;
    }

    public int getNextEpisodeSeasonNumber() {
        return mNextEpisodeSeasonNumber;
    }

    public boolean isAutoPlayEnabled() {
        return mIsAutoPlayEnabled;
    }

    public boolean shouldShowNextUpCard() {
        return mShouldShowNextUpCard;
    }

    @Nonnegative
    public int getNumTitlesToAutoPlay() {
        return mNumTitlesToAutoPlay;
    }

    /**
     * Null when setAutoplayTimerSeconds was never called or was given null; the boxed Long keeps
     * that case apart from a timer of 0.
     */
    @Nullable
    public Long getAutoplayTimerSeconds() {
        return mAutoplayTimerSeconds;
    }

    public boolean isEntitled() {
        return mIsEntitled;
    }

    public boolean hasSubtitles() {
        return mHasSubtitles;
    }

    @Nonnull
    public CatalogContentType getCatalogContentType() {
        return mCatalogContentType;
    }

    @Nullable
    public String getStreamStatusPollingUrl() {
        return mStreamStatusPollingUrl;
    }

    /**
     * Defaults to 0 when never set, and no range check is applied.
     */
    public int getStreamStatusPollingFrequencyInSec() {
        return mStreamStatusPollingFrequencyInSec;
    }

    @Nonnull
    public Map<String, Integer> getDisplayAt() {
        return mDisplayAt;
    }

    @Nullable
    public String getRegulatoryRating() {
        return mRegulatoryRating;
    }

    @Nullable
    public String getAmazonMaturityRating() {
        return mAmazonMaturityRating;
    }

    @Nullable
    public String getNextUpCardImageUrl() {
        return mNextUpCardImageUrl;
    }

    @Nonnull
    public ImmutableMap<String, String> getAnalytics() {
        return mAnalytics;
    }

    @Nullable
    public PlaybackEnvelope getPlaybackEnvelope() {
        return mPlaybackEnvelope;
    }

    public boolean isChainedNextUp() {
        return mIsChainedNextUp;
    }

    /**
     * Builder for PlaybackNextUpModel
     */
    public static class Builder {
        private String mTitleId;
        private String mTitleName;
        private int mNextEpisodeNumber;
        private int mNextEpisodeSeasonNumber;
        private boolean mIsAutoPlayEnabled;
        private boolean mShouldShowNextUpCard;
        private int mNumTitlesToAutoPlay;
        private Long mAutoplayTimerSeconds = null;
        private boolean mIsEntitled;
        private boolean mHasSubtitles;
        private CatalogContentType mCatalogContentType;
        private String mRegulatoryRating;
        private String mAmazonMaturityRating;
        private String mNextUpCardImageUrl;
        /**
         * Starts empty rather than null, so a model built without setAnalytics passes the
         * constructor's not-null check.
         */
        private ImmutableMap<String, String> mAnalytics = ImmutableMap.of();
        private String mStreamStatusPollingUrl;
        private int mStreamStatusPollingFrequencyInSec;
        private Map<String, Integer> mDisplayAt;
        private PlaybackEnvelope mPlaybackEnvelope;
        private boolean mIsChainedNextUp;
        private String mSeriesTitle;

        /**
         * Private, so newBuilder is the only way to obtain a builder.
         */
        private Builder() { }

        /**
         * Creates an instance of the builder
         */
        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setTitleId(@Nonnull final String titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setSeriesTitle(@Nullable final String seriesTitle) {
            mSeriesTitle = seriesTitle;
            return this;
        }

        public Builder setTitleName(@Nullable final String titleName) {
            mTitleName = titleName;
            return this;
        }

        public Builder setNextEpisodeNumber(final int nextEpisodeNumber) {
            mNextEpisodeNumber = nextEpisodeNumber;
            return this;
        }

        public Builder setNextEpisodeSeasonNumber(final int nextEpisodeSeasonNumber) {
            mNextEpisodeSeasonNumber = nextEpisodeSeasonNumber;
            return this;
        }

        public Builder setAutoPlayEnabled(final boolean autoPlayEnabled) {
            mIsAutoPlayEnabled = autoPlayEnabled;
            return this;
        }

        public Builder setShouldShowNextUpCard(final boolean showNextUpCard) {
            mShouldShowNextUpCard = showNextUpCard;
            return this;
        }

        /**
         * No check is made here; the value is checked only when build reaches the constructor.
         */
        public Builder setNumTitlesToAutoPlay(final int numTitlesToAutoPlay) {
            mNumTitlesToAutoPlay = numTitlesToAutoPlay;
            return this;
        }

        public Builder setAutoplayTimerSeconds(final Long autoplayTimerSeconds) {
            mAutoplayTimerSeconds = autoplayTimerSeconds;
            return this;
        }

        public Builder setEntitled(final boolean entitled) {
            mIsEntitled = entitled;
            return this;
        }

        public Builder setHasSubtitles(final boolean hasSubtitles) {
            mHasSubtitles = hasSubtitles;
            return this;
        }

        /**
         * Stored without a check. If this setter is never called, build passes null as the content
         * type.
         */
        public Builder setCatalogContentType(@Nullable final CatalogContentType catalogContentType) {
            mCatalogContentType = catalogContentType;
            return this;
        }

        public Builder setRegulatoryRating(@Nullable final String regulatoryRating) {
            mRegulatoryRating = regulatoryRating;
            return this;
        }

        public Builder setAmazonMaturityRating(@Nullable final String amazonMaturityRating) {
            mAmazonMaturityRating = amazonMaturityRating;
            return this;
        }
        public Builder setNextUpCardImageUrl(@Nullable final String nextUpCardImageUrl) {
            mNextUpCardImageUrl = nextUpCardImageUrl;
            return this;
        }

        public Builder setAnalytics(@Nonnull final ImmutableMap<String, String> analytics) {
            mAnalytics = analytics;
            return this;
        }

        public Builder setStreamStatusPollingUrl(@Nullable final String streamStatusPollingUrl) {
            mStreamStatusPollingUrl = streamStatusPollingUrl;
            return this;
        }

        public Builder setStreamStatusPollingFrequencyInSec(final int streamStatusPollingFrequencyInSec) {
            mStreamStatusPollingFrequencyInSec = streamStatusPollingFrequencyInSec;
            return this;
        }

        public Builder setDisplayAt(@Nonnull final Map<String, Integer> displayAt) {
            // ImmutableMap.copyOf takes a snapshot, so later changes to the caller's map do not
            // reach the model. It throws NullPointerException on a null map, key or value.
            mDisplayAt = ImmutableMap.copyOf(displayAt);
            return this;
        }

        public Builder setPlaybackEnvelope(@Nonnull final PlaybackEnvelope playbackEnvelope) {
            // Fails immediately with NullPointerException on null, unlike most setters. A builder
            // that never calls this still builds, with a null envelope.
            mPlaybackEnvelope = Preconditions.checkNotNull(playbackEnvelope, "playbackEnvelope");
            return this;
        }

        public Builder setIsChainedNextUp(final boolean isChainedNextUp) {
            mIsChainedNextUp = isChainedNextUp;
            return this;
        }

        /**
         * Builds an instance of PlaybackNextUpModel from the builder
         */
        public PlaybackNextUpModel build() {
            // Creates a new model from the current fields on every call, so one builder can
            // produce several models, and those models share the same analytics and displayAt map
            // instances. Example: newBuilder().setTitleId(id).build() yields episode and season 0,
            // autoplay and next-up card false, timer null, empty analytics, null displayAt and
            // null envelope.
            return new PlaybackNextUpModel(
                    mTitleId,
                    mTitleName,
                    mNextEpisodeNumber,
                    mNextEpisodeSeasonNumber,
                    mIsAutoPlayEnabled,
                    mShouldShowNextUpCard,
                    mNumTitlesToAutoPlay,
                    mAutoplayTimerSeconds,
                    mIsEntitled,
                    mHasSubtitles,
                    mCatalogContentType,
                    mRegulatoryRating,
                    mAmazonMaturityRating,
                    mNextUpCardImageUrl,
                    mAnalytics,
                    mStreamStatusPollingUrl,
                    mStreamStatusPollingFrequencyInSec,
                    mDisplayAt,
                    mPlaybackEnvelope,
                    mSeriesTitle,
                    mIsChainedNextUp);
        }
    }
}
