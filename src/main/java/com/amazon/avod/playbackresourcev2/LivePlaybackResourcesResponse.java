/*
 * Holds the deserialized live playback resources response: Jackson calls the constructor with each
 * top-level JSON property, and a property that is missing or null becomes an absent Optional.
 * Getters return the stored Optionals, so callers test isPresent instead of checking for null.
 * LivePlaybackResourceParser returns only the global error when it is present; otherwise it turns
 * each present resource into builder calls and collects the per-resource errors into a map.
 */
package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class compatible with Jackson serialization that represents the overall live PRS response.
 * This response object captures resources used for live playback i.e urls, rapid recap, slates, playback data and session data.
 */
public class LivePlaybackResourcesResponse {
    private final Optional<LivePlaybackUrls> mLivePlaybackUrls;
    /**
     * Read from the "rapidRecap" JSON property; the parser sends its URLs through the same
     * transformer as the live URLs, and its slates fall back to an empty list.
     */
    private final Optional<RapidRecapResources> mRapidRecapResources;
    /**
     * Read from "syeUrls"; the parser converts it to a SyeUrlResponse and takes dynamic range and
     * frame rate only when it carries no error.
     */
    private final Optional<SyeUrlResponseV2> mSyeUrlResponseV2;
    /**
     * The parser passes this Optional to the URL transformer and reads its token into
     * SyeUrlSessionData.
     */
    private final Optional<LivePlaybackResourcesSessionResponse> mSession;
    private final Optional<XRayFragmentBaseV2> mXrayMetadata;
    private final Optional<AuditPingsResponseV2> mAuditPings;
    private final Optional<PlaybackData> mPlaybackData;
    /**
     * Read from "globalError"; when present, the parser builds its wrapper from this error alone
     * and ignores every other resource.
     */
    private final Optional<Prsv2Error> mError;
    /**
     * If its drm caching is null, the parser copies it with MAY_NOT_CACHE before use.
     */
    private final Optional<Sessionization> mSessionization;

    /**
     * Constructor used by Jackson; use {@link LivePlaybackResourceParser} to parse
     * a PlaybackResponse.
     */
    @JsonCreator
    public LivePlaybackResourcesResponse(@JsonProperty("livePlaybackUrls") @Nullable final LivePlaybackUrls livePlaybackUrls,
                                        @JsonProperty("rapidRecap") @Nullable final RapidRecapResources rapidRecapResources,
                                        @JsonProperty("session") @Nullable final LivePlaybackResourcesSessionResponse session,
                                        @JsonProperty("syeUrls") @Nullable final SyeUrlResponseV2 syeUrlResponseV2,
                                        @JsonProperty("xrayMetadata") @Nullable final XRayFragmentBaseV2 xrayMetaData,
                                        @JsonProperty("auditPings") @Nullable final AuditPingsResponseV2 auditPings,
                                        @JsonProperty("playbackData") @Nullable final PlaybackData playbackData,
                                        @JsonProperty("sessionization") @Nullable final Sessionization sessionization,
                                        @JsonProperty("globalError") @Nullable final Prsv2Error error) {
        // Optional.fromNullable turns the null that Jackson passes for an absent property into
        // Optional.absent, so no field is ever null.
        mLivePlaybackUrls = Optional.fromNullable(livePlaybackUrls);
        mRapidRecapResources = Optional.fromNullable(rapidRecapResources);
        mSyeUrlResponseV2 = Optional.fromNullable(syeUrlResponseV2);
        mSession = Optional.fromNullable(session);
        mXrayMetadata = Optional.fromNullable(xrayMetaData);
        mAuditPings = Optional.fromNullable(auditPings);
        mPlaybackData = Optional.fromNullable(playbackData);
        mError = Optional.fromNullable(error);
        mSessionization = Optional.fromNullable(sessionization);

    }

    @Nonnull
    public Optional<LivePlaybackUrls> getLivePlaybackUrls() {
        return mLivePlaybackUrls;
    }

    @Nonnull
    public Optional<RapidRecapResources> getRapidRecapResources() {
        return mRapidRecapResources;
    }

    @Nonnull
    public Optional<SyeUrlResponseV2> getSyeUrls() {
        return mSyeUrlResponseV2;
    }

    @Nonnull
    public Optional<LivePlaybackResourcesSessionResponse> getSession() {
        return mSession;
    }

    @Nonnull
    public Optional<PlaybackData> getPlaybackData() {
        return mPlaybackData;
    }

    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    @Nonnull
    public Optional<XRayFragmentBaseV2> getXrayMetadata() {
        return mXrayMetadata;
    }

    @Nonnull
    public Optional<AuditPingsResponseV2> getAuditPings() {
        return mAuditPings;
    }

    @Nonnull
    public Optional<Sessionization> getSessionization() {
        return mSessionization;
    }

    @Override
    public String toString() {
        // Labels follow the field names, so some differ from the JSON properties, such as
        // rapidRecapResources for rapidRecap.
        return MoreObjects.toStringHelper(this)
                .add("livePlaybackUrls", mLivePlaybackUrls)
                .add("rapidRecapResources", mRapidRecapResources)
                .add("session", mSession)
                .add("playbackData", mPlaybackData)
                .add("syeUrls", mSyeUrlResponseV2)
                .add("globalError", mError)
                .add("xRayMetaData", mXrayMetadata)
                .add("auditPings", mAuditPings)
                .add("sessionization", mSessionization)
                .toString();
    }

}
