/*
 * Builds playback data from a response's "result" and "error" properties through a Jackson
 * creator. Fields of the result are flattened into Optionals on this object, and a missing result
 * makes all of them absent. The error is stored on its own, so a result and an error can each be
 * present or absent independently. toString lists the result fields only.
 */
package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.Period;

/**
 * Playback data taken from the "result" of a response, along with its error if any.
 */
public class PlaybackData {
    private final Optional<String> mContentId;
    private final Optional<Period> mMaxLiveLookback;
    private final Optional<LiveLookbackMetadataResponse> mLiveLookbackMetadata;
    private final Optional<Prsv2Error> mError;

    @JsonCreator
    public PlaybackData(@JsonProperty("result") @Nullable final PlaybackDataResult result,
                        @JsonProperty("error") @Nullable final Prsv2Error error) {
        // A null or missing "result" leaves contentId, maxLiveLookback and liveLookbackMetadata
        // all absent.
        if (result != null) {
            mContentId = Optional.fromNullable(result.mContentId);
            mMaxLiveLookback = Optional.fromNullable(result.mMaxLiveLookback);
            mLiveLookbackMetadata = Optional.fromNullable(result.mLiveLookbackMetadata);
        } else {
            mContentId = Optional.absent();
            mMaxLiveLookback = Optional.absent();
            mLiveLookbackMetadata = Optional.absent();
        }
        // Set regardless of whether a result was present.
        mError = Optional.fromNullable(error);
    }

    @Nonnull
    public Optional<String> getContentId() {
        return mContentId;
    }

    @Nonnull
    public Optional<Period> getMaxLiveLookback() {
        return mMaxLiveLookback;
    }

    @Nonnull
    public Optional<LiveLookbackMetadataResponse> getLiveLookbackMetadata() {
        return mLiveLookbackMetadata;
    }

    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("contentId", mContentId)
                .add("maxLiveLookback", mMaxLiveLookback)
                .add("liveLookbackMetadata", mLiveLookbackMetadata)
                .toString();
    }

    /**
     * Contents of the "result" property.
     */
    private static class PlaybackDataResult {
        private final String mContentId;
        private final Period mMaxLiveLookback;
        private final LiveLookbackMetadataResponse mLiveLookbackMetadata;

        @JsonCreator
        public PlaybackDataResult(@JsonProperty("contentId") @Nullable final String contentId,
                                  @JsonProperty("maxLiveLookback") @Nullable final String maxLiveLookback,
                                  @JsonProperty("liveLookbackMetadata") @Nullable final LiveLookbackMetadataResponse liveLookbackMetadata) {
            mContentId = contentId;
            // Uses Joda's ISO-8601 period parsing, so "PT30M" becomes a 30-minute period. A
            // malformed string throws IllegalArgumentException from inside the creator.
            mMaxLiveLookback = maxLiveLookback != null ? Period.parse(maxLiveLookback) : null;
            mLiveLookbackMetadata = liveLookbackMetadata;
        }
    }
}
