package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.prs.MultiviewMetadata;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class compatible with Jackson serialization that represents the PRS response for live playback.  It consists of a set of possible URL sets,
 * along with playback settings and multiview metadata.
 */
public class LivePlaybackUrls {
    /**
     * All fields except mError come from the nested result object, and they are absent together
     * when result is missing.
     */
    private final Optional<String> mCacheKey;
    private final Optional<String> mDefaultUrlSetId;
    private final Optional<PlaybackSettings> mPlaybackSettings;
    private final Optional<ImmutableList<LivePlaybackUrlSetV2>> mUrlSets;
    private final Optional<MultiviewMetadata> mMultiviewMetadata;
    private final Optional<Prsv2Error> mError;

    /**
     * Create the live playback URLs data for PRS response.
     *
     * @see LivePlaybackResourceParser
     */
    @JsonCreator
    public LivePlaybackUrls(@JsonProperty("result") @Nullable final LivePlaybackUrlsResult livePlaybackResponse,
                               @JsonProperty("error") @Nullable final Prsv2Error error) {
        // The result and the error are independent, so a response may carry either, both or
        // neither.
        if (livePlaybackResponse != null) {
            mCacheKey = Optional.fromNullable(livePlaybackResponse.mCacheKey);
            mDefaultUrlSetId = Optional.fromNullable(livePlaybackResponse.mDefaultUrlSetId);
            mPlaybackSettings = Optional.fromNullable(livePlaybackResponse.mPlaybackSettings);
            mUrlSets = Optional.fromNullable(livePlaybackResponse.mUrlSets);
            mMultiviewMetadata = Optional.fromNullable(livePlaybackResponse.mMultiviewMetadata);
        } else {
            mCacheKey = Optional.absent();
            mDefaultUrlSetId = Optional.absent();
            mPlaybackSettings = Optional.absent();
            mUrlSets = Optional.absent();
            mMultiviewMetadata = Optional.absent();
        }

        mError = Optional.fromNullable(error);
    }

    /** Optional cache key for this set of playback URLs. */
    @Nonnull
    public Optional<String> getCacheKey() {
        return mCacheKey;
    }

    /**
     * Get the ID of the default UrlSet for this Urls data.
     */
    @Nonnull
    public Optional<String> getDefaultUrlSetId() { return mDefaultUrlSetId; }

    /**
     * Get playback settings from PRS.
     */
    @Nonnull
    public Optional<PlaybackSettings> getPlaybackSettings() {
        return mPlaybackSettings;
    }

    /**
     * Returns a list of live playback URL sets that can be chosen as playback options.
     * This will be present if a result was parsed.
     */
    @Nonnull
    public Optional<ImmutableList<LivePlaybackUrlSetV2>> getUrlSets() {
        return mUrlSets;
    }

    /**
     * Optional Urls error.
     */
    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    /**
     * The multiview metadata for the title, if present.
     */
    @Nonnull
    public Optional<MultiviewMetadata> getMultiviewMetadata() { return mMultiviewMetadata; }

    @Override
    public String toString() {
        // The error is not included in this string.
        return MoreObjects.toStringHelper(this)
                .add("cacheKey", mCacheKey)
                .add("urlSets", mUrlSets)
                .add("defaultUrlSetId", mDefaultUrlSetId)
                .add("playbackSettings", mPlaybackSettings)
                .add("multiviewMetadata", mMultiviewMetadata)
                .toString();
    }

    /**
     * Class that represents the Json object for the result of live playback urls.
     */
    static class LivePlaybackUrlsResult {
        /**
         * This is the object under the result key. urlSets and defaultUrlSetId are required, and
         * the rest may be null.
         */
        private final String mCacheKey;
        private final PlaybackSettings mPlaybackSettings;
        private final ImmutableList<LivePlaybackUrlSetV2> mUrlSets;
        private final String mDefaultUrlSetId;
        private final MultiviewMetadata mMultiviewMetadata;

        /**
         * @param cacheKey The cacheKey.
         * @param urlSets The urlSets.
         * @param defaultUrlSetId The defaultUrlSetId.
         * @param playbackSettings The PlaybackSettings.
         * @param multiviewMetadata The Multiview Metadata, may be null.
         */
        @JsonCreator
        public LivePlaybackUrlsResult(@JsonProperty("cacheKey") @Nullable final String cacheKey,
                                      @JsonProperty("urlSets") @Nonnull final ImmutableList<LivePlaybackUrlSetV2> urlSets,
                                      @JsonProperty("defaultUrlSetId") @Nonnull final String defaultUrlSetId,
                                      @JsonProperty("playbackSettings") @Nullable final PlaybackSettings playbackSettings,
                                      @JsonProperty("multiviewMetadata") @Nullable final MultiviewMetadata multiviewMetadata) {
            mCacheKey = cacheKey;
            // A result missing defaultUrlSetId or urlSets throws here. That fails the whole
            // response read instead of producing partial URLs.
            mDefaultUrlSetId = Preconditions.checkNotNull(defaultUrlSetId, "defaultUrlSetId");
            mPlaybackSettings = playbackSettings;
            // An empty list passes this check, so the live parser checks for size 0 before reading
            // the first set.
            mUrlSets = Preconditions.checkNotNull(urlSets);
            mMultiviewMetadata = multiviewMetadata;
        }
    }

}
