/*
 * Holds the content restriction state for one title: its id, the purchase and playback
 * restrictions, optional regulatory and maturity ratings, a client-side creation timestamp and an
 * optional challenge detail. Instances come only from the nested Builder. Callers either set
 * fields by hand or call buildFromTitleCard, which takes the id and ratings from a title card's
 * catalog fragment. It takes restrictions from a supplied hybrid value or by parsing the card's
 * playback data. The private constructor rejects a null or empty title id, and the restriction
 * getters delegate to the held Restrictions object.
 */
package com.amazon.avod.core;

import com.amazon.atv.title.Title;
import com.amazon.atv.title.v1.TitleV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.CatalogFragmentV1;
import com.amazon.avod.contentrestriction.Restrictions;
import com.amazon.avod.contentrestriction.RestrictionsParser;
import com.amazon.avod.core.constants.RestrictionType;
import com.amazon.avod.playbackclient.playerchrome.models.ChallengeDetail;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ContentRestrictionDataModel implements Serializable {
    private final String mTitleId;
    private final Restrictions mRestrictions;
    private final Optional<String> mRegulatoryRating;
    private final Optional<String> mAmazonMaturityRating;
    /**
     * Set to System.currentTimeMillis() by buildFromTitleCard, otherwise whatever
     * setClientCreationTime gave, and -1 when neither ran.
     */
    private final long mClientCreationTime;
    private final ChallengeDetail mChallengeDetail;

    public static Builder newBuilder() {
        return new Builder();
    }

    private ContentRestrictionDataModel(final Builder builder) {
        // Throws IllegalArgumentException for a null or empty id, so build() fails if setTitleId
        // was skipped or given an empty string.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(builder.mTitleId), "TitleId cannot be null or empty");

        mTitleId = builder.mTitleId;
        mRestrictions = builder.mRestrictions;
        // Null ratings become Optional.absent(), so both rating getters return an Optional rather
        // than null.
        mRegulatoryRating = Optional.fromNullable(builder.mRegulatoryRating);
        mAmazonMaturityRating = Optional.fromNullable(builder.mAmazonMaturityRating);
        mClientCreationTime = builder.mClientCreationTime;
        mChallengeDetail = builder.mChallengeDetail;
    }

    @Nullable
    public ChallengeDetail getChallengeDetail() {
        return mChallengeDetail;
    }

    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Nonnull
    public RestrictionType getPurchaseRestriction() {
        return mRestrictions.getPurchaseRestriction();
    }

    @Nonnull
    public RestrictionType getPlaybackRestriction() {
        return mRestrictions.getPlaybackRestriction();
    }

    public int getPurchasePinLength() {
        return mRestrictions.getPurchasePinLength();
    }

    public int getPlaybackPinLength() {
        return mRestrictions.getPlaybackPinLength();
    }

    @Nonnull
    public Optional<String> getAmazonMaturityRating() {
        return mAmazonMaturityRating;
    }

    @Nonnull
    public Optional<String> getRegulatoryRating() {
        return mRegulatoryRating;
    }

    public long getClientCreationTime() {
        return mClientCreationTime;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ContentRestrictionDataModel)) {
            return false;
        }

        final ContentRestrictionDataModel that = (ContentRestrictionDataModel) obj;

        // Only the title id, restrictions and both ratings take part, and hashCode uses the same
        // four. Two models parsed from the same card at different times, or with different
        // challenge details, therefore compare equal.
        return Objects.equal(that.mTitleId, this.mTitleId) &&
                Objects.equal(that.mRestrictions, this.mRestrictions) &&
                Objects.equal(that.mRegulatoryRating, this.mRegulatoryRating) &&
                Objects.equal(that.mAmazonMaturityRating, this.mAmazonMaturityRating);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mTitleId, mRestrictions, mRegulatoryRating, mAmazonMaturityRating);
    }

    @Override
    public String toString() {
        // Only the title id and regulatory rating are printed; restrictions, maturity rating, time
        // and challenge detail are left out.
        return MoreObjects.toStringHelper(this)
                .add("titleId", getTitleId())
                .add("regulatoryRating", getRegulatoryRating())
                .toString();
    }

    public static class Builder {
        private static final String NO_RATING = null;
        private static final long NO_TIME_SET = -1;

        private final RestrictionsParser mRestrictionsParser;
        private String mTitleId;
        /**
         * These defaults hold until a setter overrides them: undetermined restrictions, no
         * ratings, time -1 and no challenge detail.
         */
        private Restrictions mRestrictions = Restrictions.UNDETERMINED_RESTRICTIONS;
        private String mRegulatoryRating = NO_RATING;
        private String mAmazonMaturityRating = NO_RATING;
        private long mClientCreationTime = NO_TIME_SET;
        private ChallengeDetail mChallengeDetail;

        private Builder() {
            this(new RestrictionsParser());
        }

        /**
         * Package-private so another RestrictionsParser can be passed in; newBuilder() always goes
         * through the no-arg constructor with a new parser.
         */
        Builder(@Nonnull final RestrictionsParser restrictionsParser) {
            mRestrictionsParser = Preconditions.checkNotNull(restrictionsParser, "restrictionsParser");
        }

        @Nonnull
        public Builder setChallengeDetails(@Nullable final ChallengeDetail challengeDetail) {
            mChallengeDetail = challengeDetail;
            return this;
        }

        public Builder setTitleId(final String titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setRestrictions(@Nonnull final Restrictions restrictions) {
            // Null is rejected here, so the held restrictions are never null unless the default
            // constant is.
            mRestrictions = Preconditions.checkNotNull(restrictions, "restrictions");
            return this;
        }

        public Builder setAmazonMaturityRating(@Nullable final String amazonMaturityRating) {
            mAmazonMaturityRating = amazonMaturityRating;
            return this;
        }

        public Builder setRegulatoryRating(@Nullable final String regulatoryRating) {
            mRegulatoryRating = regulatoryRating;
            return this;
        }

        public Builder setClientCreationTime(final long clientCreationTime) {
            mClientCreationTime = clientCreationTime;
            return this;
        }

        public ContentRestrictionDataModel build() {
            return new ContentRestrictionDataModel(this);
        }

        public Optional<ContentRestrictionDataModel> buildFromTitleCard(
                @Nonnull final Optional<Title> title) {
            return buildFromTitleCard(title, Optional.<Restrictions>absent());
        }

        /**
         * Returns absent unless the title is a TitleV1 whose catalog is a CatalogFragmentV1. A
         * present hybrid value wins and the playback data is then not parsed; otherwise the
         * parser's result is used, and an absent result also yields absent.
         */
        public Optional<ContentRestrictionDataModel> buildFromTitleCard(
                @Nonnull final Optional<Title> title,
                @Nonnull final Optional<Restrictions> maybeHybridRestrictions) {
            Preconditions.checkNotNull(title, "title");
            if (!title.isPresent() || !(title.get() instanceof TitleV1)) {
                return Optional.absent();
            }

            final TitleV1 titleCard = (TitleV1) title.get();
            if (!titleCard.catalog.isPresent() || !(titleCard.catalog.get() instanceof CatalogFragmentV1)) {
                return Optional.absent();
            }

            final CatalogFragmentV1 catalog = (CatalogFragmentV1) titleCard.catalog.get();
            final Optional<Restrictions> maybeTitleRestrictions;

            if (maybeHybridRestrictions.isPresent()) {
                maybeTitleRestrictions = maybeHybridRestrictions;
            } else {
                maybeTitleRestrictions = mRestrictionsParser.parse(titleCard.playback);
            }

            if (!maybeTitleRestrictions.isPresent()) {
                return Optional.absent();
            }

            // Fills this same builder through its setters before building, so the builder keeps
            // these values afterwards and a challenge detail set earlier is carried into the
            // model. A null or empty catalog id makes build() throw instead of returning absent.
            return Optional.of(setTitleId(catalog.id)
                    .setRestrictions(maybeTitleRestrictions.get())
                    .setRegulatoryRating(catalog.regulatoryRating.orNull())
                    .setAmazonMaturityRating(catalog.amazonMaturityRating.orNull())
                    .setClientCreationTime(System.currentTimeMillis())
                    .build());
        }
    }
}
