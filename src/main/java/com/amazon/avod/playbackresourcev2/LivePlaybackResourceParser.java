package com.amazon.avod.playbackresourcev2;

import com.amazon.atvplaybackresource.SyeUrlResponse;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.json.JacksonJsonFactoryCache;
import com.amazon.avod.playbackresource.PlaybackUrlsTransformer;
import com.amazon.avod.prs.MultiviewMetadata;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Parser that understands the structure of the server's live playback resources response and transforms it
 * into a PlaybackResourcesV2Wrapper (parses and transforms server's JSON into client data structure).
 */
public class LivePlaybackResourceParser implements JacksonJsonStreamParser<PlaybackResourcesV2Wrapper> {
    private final String mTitleId;
    private final boolean mIsFromValidationEndpoint;
    private final PlaybackResourcesV2Config mPRSv2Config;
    private final PlaybackUrlsTransformer mPlaybackUrlsTransformer;

    /**
     * Creates a new Parser for deserializing JSON into PlaybackResourcesV2Wrapper
     * @param titleId titleID.
     * @param isFromValidationEndpoint A flag indicating whether or not the PRSv2 URL was gained via
     * a Validation Endpoint
     */
    public LivePlaybackResourceParser(@Nonnull final String titleId, final boolean isFromValidationEndpoint) {
        // The public path always uses a fresh transformer and the shared config instance; the
        // package-private constructor lets tests supply both.
        this(titleId, isFromValidationEndpoint, new PlaybackUrlsTransformer(), PlaybackResourcesV2Config.getInstance());
    }

    /**
     * Package private constructor taking the transformer and config explicitly.
     * Creates a new Parser for deserializing JSON into PlaybackResourcesV2Wrapper.
     */
    LivePlaybackResourceParser(@Nonnull final String titleId, final boolean isFromValidationEndpoint,
                               @Nonnull final PlaybackUrlsTransformer playbackUrlsTransformer,
                               @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        // A null title ID or collaborator fails here at construction, not later during parse.
        mTitleId = Preconditions.checkNotNull(titleId);
        mIsFromValidationEndpoint = isFromValidationEndpoint;
        mPlaybackUrlsTransformer = Preconditions.checkNotNull(playbackUrlsTransformer, "playbackUrlsTransformer");
        mPRSv2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
    }

    @Override
    @Nonnull
    public PlaybackResourcesV2Wrapper parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
        final JsonParser actualParser;

        // Optionally read the response from an override file instead
        if (mPRSv2Config != null && mPRSv2Config.isPRSv2ResponseOverrideEnabled()) {
            // When the override is enabled, the returned parser may read a local file instead. If
            // that file is missing or unreadable, the server payload is used unchanged.
            actualParser = overrideParserResponse(parser);
        } else {
            actualParser = parser;
        }

        // Read as a LivePlaybackResourcesResponse
        final LivePlaybackResourcesResponse prsv2Response = JacksonCache.OBJECT_MAPPER.readValue(actualParser, LivePlaybackResourcesResponse.class);
        //Close the parser
        actualParser.close();

        // If there's global error, don't bother failing with partial error as the Wrapper will have the global error set
        if (prsv2Response.getError().isPresent()) {
            // A global error discards everything else in the response, including per-resource
            // errors, so the wrapper carries only that error.
            return new PlaybackResourcesV2Wrapper(prsv2Response.getError().get());
        }

        // Each ResourceV2 key is put at most once below. ImmutableMap.Builder.build() throws on a
        // duplicate key, so a second put for the same resource would fail the parse.
        final ImmutableMap.Builder<ResourceV2, Prsv2Error> errorByResourcesBuilder = new ImmutableMap.Builder<>();
        final PlaybackResourcesV2.Builder liveResourceBuilder = new PlaybackResourcesV2.Builder();
        liveResourceBuilder.withTitleId(mTitleId);

        final Optional<LivePlaybackUrls> livePlaybackUrls = prsv2Response.getLivePlaybackUrls();
        //Fallback to MAY_NOT_CACHE if drm caching is not provided
        final Sessionization sessionizationData = prsv2Response.getSessionization().orNull();
        // The same rewritten Sessionization goes to both URL transforms and to the builder, so all
        // of them see the same DRM caching value. For example, a server entry with a handoff token
        // and no drmCaching becomes that token with MAY_NOT_CACHE. No sessionization at all stays
        // null.
        final Sessionization updatedSessionizationData = (sessionizationData == null) ? null:
                new Sessionization(sessionizationData.getSessionHandoffToken(), sessionizationData.getDrmCaching() == null ?
                        DrmCaching.MAY_NOT_CACHE: sessionizationData.getDrmCaching());

        // Transform and add live playback urls
        final Optional<AudioVideoUrls> audioVideoUrlsOptional;
        if (livePlaybackUrls.isPresent()) {
            // If a partial error has occurred, propagate this error
            final Optional<Prsv2Error> liveResourceError = livePlaybackUrls.get().getError();
            if (liveResourceError.isPresent()) {
                // A partial error on the URLs does not stop the transform; URLs that arrive with
                // the error are still used.
                errorByResourcesBuilder.put(ResourceV2.PlaybackUrls, liveResourceError.get());
            }
            // A null result from the transformer becomes absent, so withAudioVideoUrls is not
            // called for it.
            audioVideoUrlsOptional = Optional.fromNullable(mPlaybackUrlsTransformer.transform(
                    livePlaybackUrls,
                    livePlaybackUrls.get().getPlaybackSettings(),
                    prsv2Response.getSession(),
                    updatedSessionizationData,
                    mTitleId,
                    mIsFromValidationEndpoint));

            final Optional<ImmutableList<LivePlaybackUrlSetV2>> urlSets = livePlaybackUrls.get().getUrlSets();
            // Only the first URL set is consulted. An empty or missing list leaves video quality
            // unset.
            if (urlSets.isPresent() && urlSets.get().size() > 0) {
                // Video quality is taken from the first URL set's manifest
                final String videoQuality = (urlSets.get()).get(0).getUrls().getManifest().getVideoQuality();
                if (videoQuality != null) {
                    liveResourceBuilder.withVideoQuality(videoQuality);
                }
            }

            final Optional<MultiviewMetadata> multiviewMetadata = livePlaybackUrls.get().getMultiviewMetadata();
            if (multiviewMetadata.isPresent()) {
                liveResourceBuilder.withMultiviewMetadata(multiviewMetadata.get());
            }
        } else {
            // Without live URLs, no audio/video URLs, video quality or multiview metadata reach
            // the builder.
            audioVideoUrlsOptional = Optional.absent();
        }

        // Add Audio/Video URLs to Resources builder
        audioVideoUrlsOptional.transform(liveResourceBuilder::withAudioVideoUrls);

        // Parse Rapid Recap and slates from resources
        final Optional<AudioVideoUrls> rapidRecapUrls;
        // Assigned on every branch below. An absent recap or absent slates yields an empty list,
        // so withSlates never receives null.
        final List<SlateModel> rapidRecapSlates;

        final Optional<RapidRecapResources> rapidRecapSlatesOptional = prsv2Response.getRapidRecapResources();
        if (rapidRecapSlatesOptional.isPresent()) {
            final RapidRecapResources rapidRecapResources = rapidRecapSlatesOptional.get();
            //If a partial error has occurred, propagate this error
            final Optional<Prsv2Error> rapidRecapResourcesError = rapidRecapResources.getError();
            if (rapidRecapResourcesError.isPresent()) {
                // The error is recorded, but any recap URLs and slates sent with it are still
                // parsed.
                errorByResourcesBuilder.put(ResourceV2.RapidRecap, rapidRecapResourcesError.get());
                PlayerDLog.warnf("RapidRecapResources returned error %s. Will fail to playback rapid recap.", rapidRecapResourcesError.get());
            }

            if (rapidRecapResources.getPlaybackUrls().isPresent()) {
                rapidRecapUrls = Optional.fromNullable(
                        mPlaybackUrlsTransformer.transform(rapidRecapResources.getPlaybackUrls().get(),
                                rapidRecapResources.getPlaybackSettings(),
                                prsv2Response.getSession(),
                                updatedSessionizationData,
                                mTitleId,
                                mIsFromValidationEndpoint));
            } else {
                rapidRecapUrls = Optional.absent();
            }

            if (rapidRecapResources.getSlates().isPresent()) {
                rapidRecapSlates = rapidRecapResources.getSlates().get();
            } else {
                rapidRecapSlates = Collections.emptyList();
            }
        } else {
            rapidRecapUrls = Optional.absent();
            rapidRecapSlates = Collections.emptyList();
        }

        // Set parsed rapid recap URLs and slates
        rapidRecapUrls.transform(liveResourceBuilder::withRapidRecapUrls);
        liveResourceBuilder.withSlates(rapidRecapSlates);

        // Check XRayFragmentBaseV2 from resources for errors
        final Optional<XRayFragmentBaseV2> prsXrayFragmentBaseOptionalV2 = prsv2Response.getXrayMetadata();
        if (prsXrayFragmentBaseOptionalV2.isPresent()) {
            final XRayFragmentBaseV2 xrayFragmentBase = prsXrayFragmentBaseOptionalV2.get();

            // If an error has occurred, propagate this error
            final Optional<Prsv2Error> xraryFragmentError = xrayFragmentBase.getError();
            if (xraryFragmentError.isPresent()) {
                // XRay metadata is still added to the builder when it carries an error, alongside
                // the error entry.
                errorByResourcesBuilder.put(ResourceV2.XRayMetadata, xraryFragmentError.get());
                PlayerDLog.warnf("XRayFragmentBaseV2 returned error %s. There's no XRayMetadata", xraryFragmentError.get());
            }
        }

        // Add XRay Metadata to Resources builder
        prsXrayFragmentBaseOptionalV2.transform(liveResourceBuilder::withXrayMetadata);

        // Set parsed PlaybackData
        prsv2Response.getPlaybackData().transform(liveResourceBuilder::withPlaybackData);

        // Check SYE Url response from resources for errors
        final Optional<SyeUrlResponseV2> prsSyeUrlOptionalV2 = prsv2Response.getSyeUrls();
        if (prsSyeUrlOptionalV2.isPresent()) {
            final Optional<Prsv2Error> syeUrlResponseV2Error = prsSyeUrlOptionalV2.get().getError();
            if (syeUrlResponseV2Error.isPresent()) {
                // The error is recorded but does not stop the V1 conversion below, which runs
                // whenever syeUrls is present.
                errorByResourcesBuilder.put(ResourceV2.SyeUrlsV2, syeUrlResponseV2Error.get());
                PlayerDLog.warnf("SyeUrlResponseV2 returned error %s playback will fallback to dash.", syeUrlResponseV2Error.get());
            }
        }

        // Transform PRS to SYE V1 Response
        final Optional<SyeUrlResponse> transformedSyeUrlOptionalV1 = Optional.fromNullable(prsSyeUrlOptionalV2.isPresent()
                ? prsSyeUrlOptionalV2.get().transformToSyeUrlResponse() : null);

        // Add Sye Url to Resources builder
        transformedSyeUrlOptionalV1.transform(liveResourceBuilder::withSyeUrls);

        /*
         * SYE session data built from the session token, if any.
         */
        final Optional<SyeUrlSessionData> syeUrlSessionDataOptional = Optional.<SyeUrlSessionData>of(new SyeUrlSessionData(
                                prsv2Response.getSession()
                                .transform(LivePlaybackResourcesSessionResponse::getToken)
                                .or(Optional.<String>absent()).orNull(), mIsFromValidationEndpoint));

        //Only set dynamic range and frame rate when we don't get an error
        if (prsv2Response.getSyeUrls().isPresent() && !prsv2Response.getSyeUrls().get().getError().isPresent()) {
            // The session data above is always present. Its token is the session token when both
            // session and token exist and null otherwise; for example, a session object with no
            // token still gives null.
            final Optional<SyeUrlResponseV2.DynamicRange> dynamicRange = prsv2Response.getSyeUrls().get().getDynamicRange();
            final Optional<SyeUrlResponseV2.FrameRateFeature> frameRateFeature = prsv2Response.getSyeUrls().get().getFrameRateFeature();

            // Both values are set together or not at all. A response with only one of them leaves
            // both unset.
            if (dynamicRange.isPresent() && frameRateFeature.orNull() != null) {
                syeUrlSessionDataOptional.get().setDynamicRange(dynamicRange.get().getValue());
                syeUrlSessionDataOptional.get().setFrameRateFeature(frameRateFeature.get().getValue());
            }
        }
        // Add Sye Url session data to Resources builder
        syeUrlSessionDataOptional.transform(liveResourceBuilder::withSyeSessionData);

        // Parse Audit Pings from resources
        final AuditPingsResponseV2 auditPingsResponseV2 = prsv2Response.getAuditPings().orNull();
        if (auditPingsResponseV2 != null) {
            // Audit pings are added even when they carry an error, so the pings and the error
            // entry coexist.
            liveResourceBuilder.withAuditPings(AuditPingsResponseV2.transformToAuditPingsResponse(auditPingsResponseV2));

            // If an error has occurred, propagate this error
            final Prsv2Error auditPingsError = auditPingsResponseV2.getError().orNull();
            if (auditPingsError != null) {
                errorByResourcesBuilder.put(ResourceV2.AuditPings, auditPingsError);
                PlayerDLog.warnf("AuditPings returned error %s. Will fail to report ads.", auditPingsError);
            }
        }
        // Sessionization is set only when the server sent it.
        if (updatedSessionizationData != null) {
            liveResourceBuilder.withSessionization(updatedSessionizationData);
        }


        // The error map is always set, and it is empty when no resource reported an error.
        liveResourceBuilder.withErrorsByResource(errorByResourcesBuilder.build());

        // Return the resources results
        return new PlaybackResourcesV2Wrapper(liveResourceBuilder.build());
    }

    /*
     * Returns a parser reading the configured override file if it exists and can be read,
     * otherwise the given parser.
     * @throws IOException
     */
    @SuppressWarnings("resource")
    private JsonParser overrideParserResponse(@Nonnull final JsonParser parser) throws IOException {
        JsonParser localParser = parser;

        final JsonFactory jsonFactory = JacksonJsonFactoryCache.JSON_FACTORY;
        // The path is read from config on every call, so a changed path takes effect on the next
        // parse.
        final File file = new File(mPRSv2Config.getPRSv2ResponseOverrideFilepath());
        /*
         * The payload being parsed can be overridden by a file
         * that resides on the configured path.
         */
        if (file.exists()) {
            try {
                localParser = jsonFactory.createParser(file);
                // Reading the first token inside the try makes a file that is not JSON fail here,
                // so the server payload is used instead of failing the parse.
                localParser.nextToken();
                PlayerDLog.devf("Override LivePlaybackResourcesResponse: %s", file.getAbsolutePath());
            } catch (final JsonParseException e) {
                localParser.close();
                PlayerDLog.devf("Override LivePlaybackResourcesResponse failed: %s, JsonParseException exception: %s", file.getAbsolutePath(), e);
                localParser = parser;
            } catch (final IOException e) {
                localParser.close();
                PlayerDLog.devf("Override LivePlaybackResourcesResponse failed: %s, IOException exception: %s", file.getAbsolutePath(), e);
                localParser = parser;
            }
        }
        // Without the file, the given parser is returned untouched.
        return localParser;
    }
}
