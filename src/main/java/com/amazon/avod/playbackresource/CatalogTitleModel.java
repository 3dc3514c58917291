/*
 * Holds playback title metadata whose fields cannot be reassigned once built: every field is final
 * and set only in the constructor from a Builder. Callers start with newBuilder, chain setters,
 * then call build, which passes the builder to the constructor. The constructor re-validates
 * required values, so a title id, a title and a content type must have been set or build throws.
 * Optional-valued fields default to absent and the analytics map to empty, so unset optional
 * metadata reads as absent rather than null.
 */
package com.amazon.avod.playbackresource;

import com.amazon.avod.media.playback.CatalogContentType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Immutable data-model class holding title metadata used by playback.
 */
public class CatalogTitleModel {
    /**
     * Never null or empty: the constructor rejects both with IllegalArgumentException.
     */
    private final String mTitleId;
    private final String mTitle;
    private final Optional<String> mSeriesTitle;
    private final Optional<Integer> mEpisodeNumber;
    private final Optional<Integer> mSeasonNumber;
    private final Optional<String> mSeasonTitleId;
    private final Optional<String> mSeasonTitle;
    private final CatalogContentType mContentType;
    private final Optional<String> mRegulatoryRating;
    private final Optional<String> mAmazonMaturityRating;
    /**
     * Filled from the builder's mPublicReleaseDate, which is set through setPublicReleaseDate.
     */
    private final Optional<Long> mReleaseDateEpochMillis;
    private final Optional<Long> mTitleLengthMillis;
    private final boolean mIsAdultContent;
    private final boolean mHasSubtitles;
    /**
     * Never null; if the builder's setter is not called, it is a TitleImageUrls built with nothing
     * set.
     */
    @Nonnull
    private final TitleImageUrls mTitleImageUrls;
    private final Optional<String> mEntityType;
    private final ImmutableMap<String, String> mAnalytics;

    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    @Nonnull
    public CatalogContentType getContentType() {
        return mContentType;
    }

    @Nonnull
    public Optional<String> getSeriesTitle() {
        return mSeriesTitle;
    }

    @Nonnull
    public Optional<Integer> getEpisodeNumber() {
        return mEpisodeNumber;
    }

    @Nonnull
    public Optional<Integer> getSeasonNumber() {
        return mSeasonNumber;
    }

    @Nonnull
    public Optional<String> getSeasonTitleId() {
        return mSeasonTitleId;
    }

    @Nonnull
    public Optional<String> getSeasonTitle() {
        return mSeasonTitle;
    }

    @Nonnull
    public Optional<Long> getReleaseDateEpochMillis() {
        return mReleaseDateEpochMillis;
    }

    @Nonnull
    public Optional<Long> getTitleLengthMillis() {
        return mTitleLengthMillis;
    }

    @Nonnull
    public Optional<String> getRegulatoryRating() {
        return mRegulatoryRating;
    }

    @Nonnull
    public Optional<String> getAmazonMaturityRating() {
        return mAmazonMaturityRating;
    }

    @Nonnull
    public TitleImageUrls getTitleImageUrls() {
        return mTitleImageUrls;
    }

    /**
     * False unless setHasSubtitles(true) was called on the builder.
     */
    public boolean hasSubtitles() {
        return mHasSubtitles;
    }

    public boolean isAdultContent() {
        return mIsAdultContent;
    }

    @Nonnull
    public Optional<String> getEntityType() {
        return mEntityType;
    }

    @Nonnull
    public ImmutableMap<String, String> getAnalytics() {
        return mAnalytics;
    }

    @Nonnull
    public static Builder newBuilder() {
        // Entry point for building; the Builder constructor is protected, so code outside this
        // package and its subclasses uses this method.
        return new Builder();
    }

    /**
     * Implements the builder pattern for immutable CatalogTitleModel.
     */
    public static class Builder {
        /**
         * mTitleId, mTitle and mContentType have no defaults; they stay null until set, and build
         * then fails in the constructor.
         */
        String mTitleId;
        String mTitle;
        Optional<String> mSeriesTitle = Optional.absent();
        Optional<String> mSeasonTitle = Optional.absent();
        Optional<Integer> mEpisodeNumber = Optional.absent();
        Optional<Integer> mSeasonNumber = Optional.absent();
        CatalogContentType mContentType;
        Optional<String> mRegulatoryRating = Optional.absent();
        Optional<Long> mPublicReleaseDate = Optional.absent();
        Optional<Long> mTitleLengthMillis = Optional.absent();
        Optional<String> mAmazonMaturityRating = Optional.absent();
        /**
         * Each builder creates its own default TitleImageUrls when the builder is created.
         */
        TitleImageUrls mTitleImageUrls = new TitleImageUrls.Builder().build();
        /**
         * Primitive booleans, so both flags are false unless their setters are called.
         */
        boolean mIsAdultContent;
        boolean mHasSubtitles;
        Optional<String> mEntityType = Optional.absent();
        Optional<String> mSeasonTitleId = Optional.absent();
        ImmutableMap<String, String> mAnalytics = ImmutableMap.of();

        /**
         * The fields have package access, so same-package code can assign them without the
         * setters' null checks; the constructor's checks still apply at build.
         */
        protected Builder() {}

        @Nonnull
        public Builder setTitleId(@Nonnull final String asin) {
            // Rejects only null here; an empty id passes this setter and is caught later in the
            // constructor.
            mTitleId = Preconditions.checkNotNull(asin, "asin");
            return this;
        }

        @Nonnull
        public Builder setTitle(@Nonnull final String title) {
            mTitle = Preconditions.checkNotNull(title, "title");
            return this;
        }

        @Nonnull
        public Builder setSeriesTitle(@Nonnull final Optional<String> seriesTitle) {
            // Takes an Optional, never null; pass Optional.absent() to clear a series title set
            // earlier.
            mSeriesTitle = Preconditions.checkNotNull(seriesTitle, "seriesTitle");
            return this;
        }

        @Nonnull
        public Builder setEpisodeNumber(@Nonnull final Optional<Integer> episodeNumber) {
            mEpisodeNumber = Preconditions.checkNotNull(episodeNumber, "episodeNumber");
            return this;
        }

        @Nonnull
        public Builder setSeasonNumber(@Nonnull final Optional<Integer> seasonNumber) {
            mSeasonNumber = Preconditions.checkNotNull(seasonNumber, "seasonNumber");
            return this;
        }

        @Nonnull
        public Builder setSeasonTitleId(@Nonnull Optional<String> seasonTitleId) {
            mSeasonTitleId = Preconditions.checkNotNull(seasonTitleId, "seasonTitleId");
            return this;
        }

        @Nonnull
        public Builder setSeasonTitle(@Nonnull final Optional<String> seasonTitle) {
            mSeasonTitle = Preconditions.checkNotNull(seasonTitle, "seasonTitle");
            return this;
        }

        @Nonnull
        public Builder setContentType(@Nonnull final CatalogContentType contentType) {
            mContentType = Preconditions.checkNotNull(contentType, "contentType");
            return this;
        }

        @Nonnull
        public Builder setRegulatoryRating(@Nonnull final Optional<String> regulatoryRating) {
            mRegulatoryRating = Preconditions.checkNotNull(regulatoryRating, "regulatoryRating");
            return this;
        }

        /**
         * Jackson annotation binding the JSON property isAdultContent to this setter when Jackson
         * deserializes through it.
         */
        @JsonProperty("isAdultContent")
        @Nonnull
        public Builder setIsAdultContent(final boolean isAdultContent) {
            mIsAdultContent = isAdultContent;
            return this;
        }

        @JsonProperty("hasSubtitles")
        @Nonnull
        public Builder setHasSubtitles(final boolean hasSubtitles) {
            mHasSubtitles = hasSubtitles;
            return this;
        }

        @Nonnull
        public Builder setEntityType(@Nonnull final Optional<String> entityType) {
            mEntityType = Preconditions.checkNotNull(entityType, "entityType");
            return this;
        }

        @Nonnull
        public Builder setPublicReleaseDate(@Nonnull final Optional<Long> releaseDateEpochMillis) {
            // Stores into mPublicReleaseDate, which the constructor copies to
            // mReleaseDateEpochMillis; the null-check message uses the name publicReleaseDate.
            this.mPublicReleaseDate = Preconditions.checkNotNull(releaseDateEpochMillis, "publicReleaseDate");
            return this;
        }

        @Nonnull
        public Builder setTitleLengthMillis(@Nonnull final Optional<Long> titleLengthMillis) {
            mTitleLengthMillis = Preconditions.checkNotNull(titleLengthMillis, "titleLengthMillis");
            return this;
        }

        @Nonnull
        public Builder setAmazonMaturityRating(@Nonnull final Optional<String> amazonMaturityRating) {
            this.mAmazonMaturityRating = Preconditions.checkNotNull(amazonMaturityRating, "amazonMaturityRating");
            return this;
        }

        @Nonnull
        public Builder setTitleImageUrls(@Nonnull final TitleImageUrls titleImageUrls) {
            mTitleImageUrls = Preconditions.checkNotNull(titleImageUrls, "titleImageUrls");
            return this;
        }

        @SuppressWarnings("ReturnOfCollectionOrArrayField")
        @Nonnull
        public Builder setAnalytics(@Nonnull final ImmutableMap<String, String> analytics) {
            // Keeps the given ImmutableMap itself; since an ImmutableMap cannot change,
            // getAnalytics can return it as is.
            mAnalytics = Preconditions.checkNotNull(analytics, "analytics");
            return this;
        }

        /**
         * Builds from the builder's current state and leaves the builder usable. Later setter
         * calls plus another build give a separate model and do not alter the first, because the
         * model holds its own field references.
         */
        @Nonnull
        public CatalogTitleModel build() {
            return new CatalogTitleModel(this);
        }
    }

    /**
     * Checks run in order: first the title id must be non-empty (IllegalArgumentException), then
     * the remaining checked fields must be non-null (NullPointerException). The first failing
     * field decides the error; for example, a builder with only setTitleId called fails on
     * builder.mTitle.
     */
    protected CatalogTitleModel(@Nonnull final Builder builder) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(builder.mTitleId), "titleId cannot be null or empty");
        mTitleId = builder.mTitleId;
        mTitle = Preconditions.checkNotNull(builder.mTitle, "builder.mTitle");
        mSeriesTitle = Preconditions.checkNotNull(builder.mSeriesTitle, "builder.mSeriesTitle");
        mEpisodeNumber = builder.mEpisodeNumber;
        mSeasonNumber = builder.mSeasonNumber;
        mSeasonTitleId = Preconditions.checkNotNull(builder.mSeasonTitleId, "builder.mSeasonTitleId");
        mSeasonTitle = Preconditions.checkNotNull(builder.mSeasonTitle, "builder.mSeasonTitle");
        mContentType = Preconditions.checkNotNull(builder.mContentType, "builder.mContentType");
        mRegulatoryRating = Preconditions.checkNotNull(builder.mRegulatoryRating, "builder.mRegulatoryRating");
        mAmazonMaturityRating = Preconditions.checkNotNull(builder.mAmazonMaturityRating, "builder.mAmazonMaturityRating");
        mReleaseDateEpochMillis = Preconditions.checkNotNull(builder.mPublicReleaseDate, "builder.mPublicReleaseDate");
        mTitleLengthMillis = Preconditions.checkNotNull(builder.mTitleLengthMillis, "builder.mTitleLengthMillis");
        mIsAdultContent = builder.mIsAdultContent;
        mHasSubtitles = builder.mHasSubtitles;
        mTitleImageUrls = Preconditions.checkNotNull(builder.mTitleImageUrls, "titleImageUrls");
        mEntityType = Preconditions.checkNotNull(builder.mEntityType, "builder.mEntityType");
        mAnalytics = Preconditions.checkNotNull(builder.mAnalytics, "builder.mAnalytics");
    }
}
