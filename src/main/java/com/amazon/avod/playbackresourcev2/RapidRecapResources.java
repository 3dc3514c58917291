/*
 * Models the rapid recap response that Jackson builds from "result" and "error". A result holds
 * the playback URL sets with a default set id, nested PlaybackSettings and a list of slates. The
 * constructor unwraps the private result holder into Guava Optionals, and the error is kept
 * alongside it. The nested PlaybackSettings is itself a result-or-error model, so callers may need
 * to check errors at both levels.
 */
package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The PRSv2 model for the rapid recap resources returned by the PRSv2 {@code getPlaybackResources} API:<ul>
 *   <li>{@code playbackUrls}: url sets of {@link LivePlaybackUrlSetV2} and a default url set id</li>
 *   <li>{@code playbackSettings}: {@link PlaybackSettings}</li>
 *   <li>{@code slates}: list of slate objects</li>
 * </ul>
 */
public class RapidRecapResources
{
    private final Optional<RapidRecapPlaybackUrls> mPlaybackUrls;
    private final Optional<PlaybackSettings> mPlaybackSettings;
    /**
     * The slate list as Jackson built it, with no filtering; absent when the result lacked
     * "slates" or there was no result at all.
     */
    private final Optional<ImmutableList<SlateModel>> mSlates;
    private final Optional<Prsv2Error> mError;

    /**
     * A null result leaves URLs, settings and slates all absent. Otherwise each is wrapped from
     * the holder, where only the URLs are guaranteed non-null.
     */
    @JsonCreator
    public RapidRecapResources(@Nullable @JsonProperty("result") final RapidRecapResourcesResult result,
                               @Nullable @JsonProperty("error") final Prsv2Error error)
    {
        if (result != null) {
            mPlaybackUrls = Optional.fromNullable(result.mPlaybackUrls);
            mPlaybackSettings = Optional.fromNullable(result.mPlaybackSettings);
            mSlates = Optional.fromNullable(result.mSlates);
        } else {
            mPlaybackUrls = Optional.absent();
            mPlaybackSettings = Optional.absent();
            mSlates = Optional.absent();
        }
        // Read independently of the result, so both may be present together.
        mError = Optional.fromNullable(error);
    }

    @Nonnull
    public Optional<RapidRecapPlaybackUrls> getPlaybackUrls()
    {
        return mPlaybackUrls;
    }

    @Nonnull
    public Optional<PlaybackSettings> getPlaybackSettings(){
        return mPlaybackSettings;
    }

    @Nonnull
    public Optional<ImmutableList<SlateModel>> getSlates()
    {
        return mSlates;
    }

    @Nonnull
    public Optional<Prsv2Error> getError()
    {
        return mError;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("playbackUrls", mPlaybackUrls)
                .add("playbackSettings", mPlaybackSettings)
                .add("slates", mSlates)
                .add("error", mError)
                .toString();
    }

    /**
     * Holder for the "result" JSON object, read only by the outer constructor.
     */
    private static class RapidRecapResourcesResult
    {
        private final RapidRecapPlaybackUrls mPlaybackUrls;
        private final PlaybackSettings mPlaybackSettings;
        private final ImmutableList<SlateModel> mSlates;

        @JsonCreator
        public RapidRecapResourcesResult(@Nonnull @JsonProperty("playbackUrls") final RapidRecapPlaybackUrls playbackUrls,
                                         @Nullable @JsonProperty("playbackSettings") final PlaybackSettings playbackSettings,
                                         @Nullable @JsonProperty("slates") final ImmutableList<SlateModel> slates) {
            // The playback URLs are required. A result without them throws a NullPointerException
            // during construction, which makes Jackson fail the whole response, while missing
            // settings or slates simply stay null.
            mPlaybackUrls = Preconditions.checkNotNull(playbackUrls, "playbackUrls");
            mPlaybackSettings = playbackSettings;
            mSlates = slates;
        }
    }

    /**
     * Holds the URL sets and the id of the set to use by default, both stored as given. Nothing
     * here checks that the default id matches one of the sets.
     */
    public static class RapidRecapPlaybackUrls {

        private final ImmutableList<LivePlaybackUrlSetV2> mUrlSets;
        private final String mDefaultUrlSetId;

        @JsonCreator
        public RapidRecapPlaybackUrls(@Nonnull @JsonProperty("urlSets") final ImmutableList<LivePlaybackUrlSetV2> urlSets,
                                      @Nonnull @JsonProperty("defaultUrlSetId") final String defaultUrlSetId) {
            mUrlSets = urlSets;
            mDefaultUrlSetId = defaultUrlSetId;
        }

        @Nonnull
        public ImmutableList<LivePlaybackUrlSetV2> getUrlSets() {
            return mUrlSets;
        }

        @Nonnull
        public String getDefaultUrlSetId() {
            return mDefaultUrlSetId;
        }
    }
}
