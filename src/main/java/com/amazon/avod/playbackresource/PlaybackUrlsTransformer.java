/*
 * Turns playback-resource responses of four shapes into one AudioVideoUrls value for the player:
 * the Optional-based PlaybackUrls model, live URLs, VOD v2 results and rapid recap URLs. Each
 * public transform flattens the response's URL sets into caller-owned maps keyed by urlSetId. One
 * map holds the ContentUrl for each set and the other holds that set's failover targets by
 * FailoverType, alongside a set of origin ids. These, with the default urlSetId, go to a
 * FailoverManager, whose ordered content URL list must be non-empty or the call returns null.
 * Audio tracks go through the nested Function classes, an encode id is built, settings are
 * converted by the injected PlaybackSettingsTransformer, and edge delivery token parameters are
 * derived per URL set on the v2, live and rapid recap paths. Only IllegalStateException, such as
 * the one from reading an absent Guava Optional, becomes a null result; other exceptions reach the
 * caller.
 */
package com.amazon.avod.playbackresource;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.FluentIterable.from;

import android.os.Environment;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.atvplaybackresource.ResponseTitleRendition;
import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.CuepointPlaylistTransformer;
import com.amazon.avod.content.urlvending.EdgeDeliveryAuthParams;
import com.amazon.avod.content.urlvending.EdgeDeliveryTokenManager;
import com.amazon.avod.content.urlvending.FailoverInfo;
import com.amazon.avod.content.urlvending.FailoverManager;
import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.content.urlvending.ReturnedTitleRendition;
import com.amazon.avod.content.urlvending.SubtitleRepresentation;
import com.amazon.avod.content.urlvending.TrickplayRepresentation;
import com.amazon.avod.http.HttpRequestConfig;
import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryTokenAuthMetric;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.AloysiusReportingExtensions.REXType;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackresourcev2.LivePlaybackResourcesSessionResponse;
import com.amazon.avod.playbackresourcev2.LivePlaybackUrlSetV2;
import com.amazon.avod.playbackresourcev2.LivePlaybackUrls;
import com.amazon.avod.playbackresourcev2.RapidRecapResources.RapidRecapPlaybackUrls;
import com.amazon.avod.playbackresourcev2.Sessionization;
import com.amazon.avod.playbackresourcev2.vod.AudioTrack;
import com.amazon.avod.playbackresourcev2.vod.EdgeDeliveryAccessTokens;
import com.amazon.avod.playbackresourcev2.vod.EdgeDeliveryAuthorization;
import com.amazon.avod.playbackresourcev2.vod.EdgeDeliveryAuthorizationScheme;
import com.amazon.avod.playbackresourcev2.vod.Failover;
import com.amazon.avod.playbackresourcev2.vod.UrlMetadata;
import com.amazon.avod.playbackresourcev2.vod.UrlSet;
import com.amazon.avod.playbackresourcev2.vod.VodPlaybackUrlsResult;
import com.amazon.avod.playbackresourcev2.vod.VodUrlCacheV2;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.urlvending.ManifestUrl;
import com.amazon.urlvending.PlaybackUrlSet;
import com.amazon.urlvending.PlaybackUrls;
import com.amazon.urlvending.Urls;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.google.common.io.Closer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.HttpUrl;

import org.joda.time.DateTime;
import org.joda.time.Period;

/** Class to transform the PlaybackUrls response object to valid {@link AudioVideoUrls} object */
public class PlaybackUrlsTransformer {
    /**
     * Query parameter name added to ads tracking endpoints. If an endpoint already carries it,
     * appendTitleIdToAdsTrackingEndpoint leaves the endpoint unchanged.
     */
    private static final String TITLE_ID = "titleId";
    /**
     * Joins the parts in constructEncodeId. Any non-null cache key part gets this prefix, even an
     * empty one, which is why empty keys still leave underscores in the result.
     */
    private static final String SEPARATOR = "_";
    /**
     * Cap on the v2 encode id length, applied by truncation in constructPRSv2EncodeId. For
     * example, a 300-character contentId keeps only its first 255 characters.
     */
    private static final int MAX_FILE_NAME_LEN = 255;

    private final ReturnedTitleRenditionTransformer mReturnedTitleRenditionTransformer;
    private final PlaybackSettingsTransformer mPlaybackSettingsTransformer;
    private final HttpRequestConfig mHttpRequestConfig;
    /**
     * Single-thread executor in the default wiring, used only to write a raw response to external
     * storage. The legacy transform shuts it down right after its first submission, so an instance
     * logs at most one response.
     */
    private final ExecutorService mExecutorService;
    /**
     * Metrics reporter used by processEdgeDeliveryAuthParams to count which authorization scheme
     * each URL set arrived with.
     */
    private final AloysiusReportingExtensions mRex;
    /**
     * Read once at construction and never re-read. It decides whether v2 encode ids use
     * defaultUrlSetId or the content/title id, so later config changes do not affect an existing
     * instance.
     */
    private final boolean mShouldPRSv2UseDefaultUrlSetIdAsEncodeId;

    /**
     * Production wiring: shared config singletons, fresh transformers, and a one-thread pool whose
     * core thread expires when idle.
     */
    public PlaybackUrlsTransformer() {
        this(new ReturnedTitleRenditionTransformer(),
                new PlaybackSettingsTransformer(),
                HttpRequestConfig.getInstance(),
                ExecutorBuilder.newBuilderFor(PlaybackUrlsTransformer.class)
                               .withFixedThreadPoolSize(1)
                               .withDefaultCoreThreadExpiry()
                               .build(),
                new CuepointPlaylistTransformer(),
                PlaybackResourcesV2Config.getInstance());
    }

    /**
     * Takes each dependency explicitly. Every stored one is null-checked, so a missing dependency
     * fails here with its name instead of later inside a transform. The cuepoint transformer
     * argument is accepted but not kept, since cuepoints go through the static
     * CuepointPlaylistTransformer.transform.
     */
    PlaybackUrlsTransformer(@Nonnull final ReturnedTitleRenditionTransformer returnedTitleRenditionTransformer,
                            @Nonnull final PlaybackSettingsTransformer playbackSettingsTransformer,
                            @Nonnull final HttpRequestConfig httpRequestConfig,
                            @Nonnull final ExecutorService executorService,
                            @Nonnull final CuepointPlaylistTransformer cuepointPlaylistTransformer,
                            @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config)
    {
        mReturnedTitleRenditionTransformer = checkNotNull(returnedTitleRenditionTransformer, "returnedTitleRenditionTransformer");
        mPlaybackSettingsTransformer = checkNotNull(playbackSettingsTransformer, "playbackSettingsTransformer");
        mHttpRequestConfig = checkNotNull(httpRequestConfig, "httpRequestConfig");
        mExecutorService = checkNotNull(executorService, "executorService");
        // Only the boolean flag is kept from the config object.
        mShouldPRSv2UseDefaultUrlSetIdAsEncodeId = checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config")
                .shouldUseDefaultUrlSetIdAsEncodeId();
        // Taken from its singleton rather than injected, so all instances report through the same
        // object.
        mRex = AloysiusReportingExtensions.getInstance();
    }

    /**
     * Method to transform a PlaybackResourcesResponse into a valid {@link AudioVideoUrls} object
     *
     * @param urls The PlaybackResources urls we want to transform to the empty object
     * @param playbackSettings Additional info required to create an {@link AudioVideoUrls} object
     * @param returnedTitleRendition This describes the current version of the title we have returned
     * @param cuepointPlaylist Optionally provideded set of cuepoints
     * @return {@link AudioVideoUrls} object if transform successfully, null otherwise
     */
    @Nullable
    public AudioVideoUrls transform(@Nonnull final Optional<PlaybackUrls> urls,
                                    @Nonnull final Optional<PlaybackSettings> playbackSettings,
                                    @Nonnull final Optional<ResponseTitleRendition> returnedTitleRendition,
                                    @Nonnull final Optional<CuepointPlaylist> cuepointPlaylist)
    {
        // Guava's Optional.get throws IllegalStateException when the value is absent. A response
        // missing urls, defaultUrlSetId, urlSets or any required nested field read in
        // processUrlSets therefore lands in the catch below, and the method returns null.
        try {
            final PlaybackUrls playbackUrls = urls.get();

            // Absent cache keys become empty strings, never null, so constructEncodeId always
            // returns a formatted string on this path.
            final String cacheKey = playbackUrls.cacheKey.or("");
            final String auxCacheKey = playbackUrls.auxCacheKey.or("");
            final String defaultUrlSetId = playbackUrls.defaultUrlSetId.get();
            final ImmutableMap<String, PlaybackUrlSet> playbackUrlSetMap = playbackUrls.urlSets.get();

            // These three collections start empty and are filled in place by processUrlSets. They
            // then pass unchanged to the FailoverManager, which owns them from that point on.
            final Map<String, Map<FailoverType, FailoverInfo>> urlSetIdToFailoverInfoMap = new HashMap<>();
            final Map<String, ContentUrl> urlSetIdToContentUrlMap = new HashMap<>();
            final Set<String> allAvailableOrigins = Sets.newHashSet();

            // Process the ReturnedTitleRendition object
            final ReturnedTitleRendition returnedTitleRenditionData = mReturnedTitleRenditionTransformer.transform(returnedTitleRendition);

            // Process the UrlSet information into structures we can look up later
            processUrlSets(playbackUrlSetMap.values(), urlSetIdToFailoverInfoMap,
                    urlSetIdToContentUrlMap, allAvailableOrigins, returnedTitleRenditionData.getTitleId());

            // A missing audioTracks field yields an empty list instead of an error. The mapping
            // below marks tracks as default using defaultAudioTrackId, or an empty id if absent.
            // It also uses the size of this unfiltered list, so a single track is always default.
            final List<com.amazon.urlvending.AudioTrackMetadata> audioTrackMetadataWireObjectList;
            if (playbackUrls.audioTracks.isPresent()) {
                audioTrackMetadataWireObjectList = playbackUrls.audioTracks.get();
            } else {
                audioTrackMetadataWireObjectList = ImmutableList.of();
            }
            // transform wire object (via json) to real AudioTrackMetadata object
            final ImmutableList<AudioTrackMetadata> audioTrackMetadataList = from(audioTrackMetadataWireObjectList)
                                                                            .transform(new WireTypeToAudioTrackMetadata(
                                                                                            playbackUrls.defaultAudioTrackId.or(""),
                                                                                            audioTrackMetadataWireObjectList.size()))
                                                                            .filter(notNull()).toList();

            // Logging runs only when request/response logging is enabled and the executor is still
            // open. shutdown still lets the task just submitted run, but it makes isShutdown true,
            // so every later call on this instance skips logging.
            if (mHttpRequestConfig.isRequestResponseLoggingEnabled() && !mExecutorService.isShutdown()) {
                mExecutorService.execute(new PlaybackUrlsLogger(returnedTitleRenditionData.getTitleId(), playbackUrls));
                mExecutorService.shutdown();
            }

            // The contentId comes from the transformed rendition. For example, contentId C,
            // cacheKey K and an empty auxCacheKey give C_K_, because the empty aux key still gets
            // its separator.
            final String encodeId = constructEncodeId(returnedTitleRenditionData.getContentId(), cacheKey, auxCacheKey);

            final FailoverManager failoverManager = new FailoverManager(
                    defaultUrlSetId,
                    urlSetIdToContentUrlMap,
                    urlSetIdToFailoverInfoMap,
                    allAvailableOrigins);

            // Built before the settings transform but checked for emptiness only afterwards. An
            // empty list means no usable URL set, and the caller gets null.
            final ImmutableList<ContentUrl> manifestUrlList = failoverManager.getOrderedContentUrlListForSeamlessFailovers();
            final PlaybackSettings settings = playbackSettings.orNull();
            // Absent settings reach the settings transformer as null.
            final CompositePlaybackSettings compositePlaybackSettings = mPlaybackSettingsTransformer.transform(settings);

            if (manifestUrlList.isEmpty()) {
                return null;
            }

            // The builder receives the same FailoverManager that produced the content URL list, so
            // later failovers draw on the same per-set maps.
            return new AudioVideoUrlsBuilder()
                    .setContentUrls(manifestUrlList)
                    .setAudioTrackMetadataList(audioTrackMetadataList)
                    .setEncodeId(encodeId)
                    .setFailoverManager(failoverManager)
                    .setReturnedTitleRendition(returnedTitleRenditionData)
                    .setCuepointPlaylistInfo(CuepointPlaylistTransformer.transform(cuepointPlaylist))
                    .setAuxCacheKey(auxCacheKey)
                    .setCompositePlaybackSettings(compositePlaybackSettings)
                    .build();

        } catch (IllegalStateException e) {
            // The exception is logged and swallowed, and control falls through to the null return.
            PlayerDLog.exceptionf(e, "Unable to transform PlaybackUrls response to AudioVideoUrls");
        }
        return null;
    }

    /**
     * Method to transform a LivePlaybackResources response into a valid {@link AudioVideoUrls} object
     *
     * @param urls The LivePlaybackResources urls we want to transform to the empty object
     * @param playbackSettings Additional info required to create an {@link AudioVideoUrls} object
     * @param sessionResponse Optional session response
     * @return {@link AudioVideoUrls} object if transform successfully, null otherwise
     */
    @Nullable
    public AudioVideoUrls transform(@Nonnull final Optional<LivePlaybackUrls> urls,
                                    @Nonnull final Optional<com.amazon.avod.playbackresourcev2.PlaybackSettings> playbackSettings,
                                    @Nonnull final Optional<LivePlaybackResourcesSessionResponse> sessionResponse,
                                    @Nullable final Sessionization sessionization,
                                    @Nonnull final String titleId,
                                    final boolean isFromValidationEndpoint) {

        // Absent urls, defaultUrlSetId or urlSets throw IllegalStateException from Optional.get
        // and lead to a null result, as on the legacy path.
        try {
            final LivePlaybackUrls playbackUrls = urls.get();

            // There is no aux cache key on this path, only this optional cache key, defaulted to
            // an empty string.
            final String cacheKey = playbackUrls.getCacheKey().or("");
            final String defaultUrlSetId = playbackUrls.getDefaultUrlSetId().get();
            // This is a list of live URL sets, not a map. asList below hands it to
            // processLiveUrlSets as a collection.
            final ImmutableList<LivePlaybackUrlSetV2> playbackUrlSetMap = playbackUrls.getUrlSets().get();

            final Map<String, Map<FailoverType, FailoverInfo>> urlSetIdToFailoverInfoMap = new HashMap<>();
            final Map<String, ContentUrl> urlSetIdToContentUrlMap = new HashMap<>();
            final Set<String> allAvailableOrigins = Sets.newHashSet();

            // Process the UrlSet information into structures we can look up later
            processLiveUrlSets(playbackUrlSetMap.asList(), urlSetIdToFailoverInfoMap,
                    urlSetIdToContentUrlMap, allAvailableOrigins, titleId);

            // This path has no audio track input. The mapping below runs over an empty list with
            // an empty default id and always yields an empty result.
            final List<com.amazon.urlvending.AudioTrackMetadata> audioTrackMetadataWireObjectList = ImmutableList.of();

            // transform wire object (via json) to real AudioTrackMetadata object
            final ImmutableList<AudioTrackMetadata> audioTrackMetadataList = from(audioTrackMetadataWireObjectList)
                    .transform(new WireTypeToAudioTrackMetadata(
                            "",
                            audioTrackMetadataWireObjectList.size()))
                    .filter(notNull()).toList();

            // With no contentId and an empty aux key, a cacheKey of K gives the encode id _K_. An
            // absent cache key gives __.
            final String encodeId = constructEncodeId(null, cacheKey, "");

            final FailoverManager failoverManager = new FailoverManager(
                    defaultUrlSetId,
                    urlSetIdToContentUrlMap,
                    urlSetIdToFailoverInfoMap,
                    allAvailableOrigins);

            // Order comes from the FailoverManager. Its emptiness is checked only after the
            // settings and session token are computed.
            final ImmutableList<ContentUrl> manifestUrlList = failoverManager.getOrderedContentUrlListForSeamlessFailovers();
            final com.amazon.avod.playbackresourcev2.PlaybackSettings settings = playbackSettings.orNull();
            final CompositePlaybackSettings compositePlaybackSettings = mPlaybackSettingsTransformer.transform(settings);
            // getToken yields an Optional, so transform produces a nested Optional. or(absent)
            // unwraps one level, and orNull turns a missing response or a missing token into a
            // null session token.
            final String sessionToken = sessionResponse
                    .transform(LivePlaybackResourcesSessionResponse::getToken)
                    .or(Optional.<String>absent())
                    .orNull();

            if (manifestUrlList.isEmpty()) {
                return null;
            }

            // No rendition or cuepoints exist on this path. An absent cuepoint playlist goes
            // through the transformer, and the aux cache key is set to an empty string.
            return new AudioVideoUrlsBuilder()
                    .setContentUrls(manifestUrlList)
                    .setAudioTrackMetadataList(audioTrackMetadataList)
                    .setEncodeId(encodeId)
                    .setFailoverManager(failoverManager)
                    .setCuepointPlaylistInfo(CuepointPlaylistTransformer.transform(Optional.<CuepointPlaylist>absent()))
                    .setAuxCacheKey("")
                    .setSessionToken(sessionToken)
                    .setIsFromValidationEndpoint(isFromValidationEndpoint)
                    .setSessionization(sessionization)
                    .setCompositePlaybackSettings(compositePlaybackSettings)
                    .build();

        } catch (IllegalStateException e) {
            // The exception is logged and swallowed, and the method returns null below.
            PlayerDLog.exceptionf(e, "Unable to transform PlaybackUrls response to AudioVideoUrls");
        }
        return null;
    }

    /**
     * Method to transform a PlaybackResources v2 response into a valid {@link AudioVideoUrls} object
     *
     * @param urls The PlaybackResources v2 results we want to transform to the empty object
     * @param optionalSessionization Acquisition session info for destination of vodResources requests
     * @param titleId The id of the title being requested.
     * @return {@link AudioVideoUrls} object if transform successfully, null otherwise
     */
    @Nullable
    public AudioVideoUrls transform(@Nonnull final VodPlaybackUrlsResult urls,
                                    @Nullable final Sessionization optionalSessionization,
                                    @Nonnull final String titleId,
                                    @Nullable final String contentId,
                                    @Nullable final CuepointPlaylist cuepointPlaylist) {

        // Fields here come from plain getters instead of Optionals. Only IllegalStateException
        // raised inside the called code is caught; a NullPointerException, for instance from a
        // null urlSets array in Arrays.asList, propagates to the caller.
        try {
            final com.amazon.avod.playbackresourcev2.vod.PlaybackUrls playbackUrlsResult = urls.getPlaybackUrls();
            final com.amazon.avod.playbackresourcev2.PlaybackSettings playbackSettings = urls.getPlaybackSettings();

            final String defaultUrlSetId = playbackUrlsResult.getDefaultUrlSetId();
            final UrlSet[] playbackUrlSetMap = playbackUrlsResult.getUrlSets();

            final Map<String, Map<FailoverType, FailoverInfo>> urlSetIdToFailoverInfoMap = new HashMap<>();
            final Map<String, ContentUrl> urlSetIdToContentUrlMap = new HashMap<>();
            final Set<String> allAvailableOrigins = Sets.newHashSet();
            // The caching block is optional. Without it, both the manifest TTL and the overall
            // timeToLive stay null. The manifest TTL only sets the refresh-token expiry inside
            // each set's EdgeDeliveryAuthParams.
            final VodUrlCacheV2 vodUrlCache = playbackUrlsResult.getCaching();
            final String manifestTimeToLive = (vodUrlCache != null) ? vodUrlCache.getManifestTimeToLive() : null;
            // Process the UrlSet information into structures we can look up later
            processUrlSets(
                    Arrays.asList(playbackUrlSetMap),
                    playbackUrlsResult.getUrlMetadata(),
                    urlSetIdToFailoverInfoMap,
                    urlSetIdToContentUrlMap,
                    allAvailableOrigins,
                    titleId,
                    manifestTimeToLive);

            // A null audio track array counts as an empty list. The mapper below then sees a size
            // of 0, so no track is forced to be default.
            final AudioTrack[] audioTracks = playbackUrlsResult.getAudioTracks();
            final ImmutableList<AudioTrack> audioTrackWireObjectList = audioTracks == null ? ImmutableList.of() :
                    ImmutableList.copyOf(audioTracks);

            // transform wire object (via json) to real AudioTrackMetadata object
            final ImmutableList<AudioTrackMetadata> audioTrackMetadataList = from(audioTrackWireObjectList)
                    .transform(new WireTypeToAudioTrackMetadataV2(
                            playbackUrlsResult.getDefaultAudioTrackId(),
                            audioTrackWireObjectList.size()))
                    .filter(notNull()).toList();

            // On this path allAvailableOrigins reaches the manager empty, because the v2
            // processUrlSets never adds to it.
            final FailoverManager failoverManager = new FailoverManager(
                    defaultUrlSetId,
                    urlSetIdToContentUrlMap,
                    urlSetIdToFailoverInfoMap,
                    allAvailableOrigins);

            final ImmutableList<ContentUrl> manifestUrlList = failoverManager.getOrderedContentUrlListForSeamlessFailovers();

            // Created only when PlaybackConfig enables token exchange; otherwise null goes to the
            // builder. ContentUrls can still carry EdgeDeliveryAuthParams from
            // processEdgeDeliveryAuthParams either way.
            final EdgeDeliveryTokenManager edgeDeliveryTokenManager = PlaybackConfig.getInstance().shouldEnableTokenExchange() ?
                    new EdgeDeliveryTokenManager() : null;

            final CompositePlaybackSettings compositePlaybackSettings = mPlaybackSettingsTransformer.transform(playbackSettings);

            // Passed on as the raw string without parsing, unlike the manifest TTL, which is
            // parsed per URL set.
            final String timeToLive = (vodUrlCache != null) ? vodUrlCache.getTimeToLive() : null;

            // An empty ordered list means nothing playable, so the method returns null.
            if (manifestUrlList.isEmpty()) {
                return null;
            }

            // The encode id here comes from constructPRSv2EncodeId instead of cache keys, and no
            // aux cache key or session token is set.
            return new AudioVideoUrlsBuilder()
                    .setContentUrls(manifestUrlList)
                    .setAudioTrackMetadataList(audioTrackMetadataList)
                    .setFailoverManager(failoverManager)
                    .setCuepointPlaylistInfo(CuepointPlaylistTransformer.transform(Optional.fromNullable(cuepointPlaylist)))
                    .setSessionization(optionalSessionization)
                    .setEncodeId(constructPRSv2EncodeId(defaultUrlSetId, titleId, contentId))
                    .setCompositePlaybackSettings(compositePlaybackSettings)
                    .setTimeToLive(timeToLive)
                    .setEdgeDeliveryTokenManager(edgeDeliveryTokenManager)
                    .build();

        } catch (IllegalStateException e) {
            // The exception is logged and swallowed, and the method returns null below.
            PlayerDLog.exceptionf(e, "Unable to transform PlaybackUrls response to AudioVideoUrls");
        }
        return null;
    }

    /**
     * Returns an encodeId: the defaultUrlSetId if so configured, otherwise the contentId, or the titleId when
     * no contentId is given. The result is truncated to {@link #MAX_FILE_NAME_LEN} characters.
     */
    @Nonnull
    private String constructPRSv2EncodeId(@Nonnull final String defaultUrlSetId,
                                          @Nonnull final String titleId,
                                          @Nullable final String contentId) {
        // Only these two ids are required. contentId may be null, in which case titleId is used.
        checkNotNull(defaultUrlSetId, "defaultUrlSetId");
        checkNotNull(titleId, "titleId");

        // With the flag on, the result is defaultUrlSetId. With the flag off and contentId C, it
        // is C. With the flag off and no contentId, it is titleId.
        String encodeId = mShouldPRSv2UseDefaultUrlSetIdAsEncodeId ?
                defaultUrlSetId :
                contentId != null ?
                    contentId :
                    titleId;

        // Values of at most 255 characters are returned as is. Longer ones are cut to the first
        // 255.
        return encodeId.length() > MAX_FILE_NAME_LEN ?
                encodeId.substring(0, MAX_FILE_NAME_LEN) :
                encodeId;
    }

    /**
     * Method to transform a RapidRecap response into a valid {@link AudioVideoUrls} object
     *
     * @param urls The RapidRecap urls we want to transform to the empty object
     * @param playbackSettings Additional info required to create an {@link AudioVideoUrls} object
     * @param sessionResponse Optional session response
     * @param sessionization Session info for destination of resources requests.
     * @param titleId The id of the title being requested.
     * @param isFromValidationEndpoint Indicates whether response has come from playback resources validations endpoint.
     * @return {@link AudioVideoUrls} object if transform successfully, null otherwise.
     */
    @Nullable
    public AudioVideoUrls transform(@Nonnull final RapidRecapPlaybackUrls urls,
                                    @Nonnull final Optional<com.amazon.avod.playbackresourcev2.PlaybackSettings> playbackSettings,
                                    @Nonnull final Optional<LivePlaybackResourcesSessionResponse> sessionResponse,
                                    @Nullable final Sessionization sessionization,
                                    @Nonnull final String titleId,
                                    final boolean isFromValidationEndpoint) {

        // These are plain getters with no Optional unwrapping and no cache key, so an
        // IllegalStateException can only come from the called code.
        try {
            final String defaultUrlSetId = urls.getDefaultUrlSetId();
            final ImmutableList<LivePlaybackUrlSetV2> playbackUrlSetList = urls.getUrlSets();

            final Map<String, Map<FailoverType, FailoverInfo>> urlSetIdToFailoverInfoMap = new HashMap<>();
            final Map<String, ContentUrl> urlSetIdToContentUrlMap = new HashMap<>();
            final Set<String> allAvailableOrigins = Sets.newHashSet();

            // Process the UrlSet information into structures we can look up later
            processLiveUrlSets(playbackUrlSetList.asList(), urlSetIdToFailoverInfoMap,
                    urlSetIdToContentUrlMap, allAvailableOrigins, titleId);

            // Rapid recap carries no audio tracks, so an empty list is set directly without going
            // through a mapper.
            final ImmutableList<com.amazon.avod.content.urlvending.AudioTrackMetadata> audioTrackMetadataList = ImmutableList.of();

            // With no contentId and empty cache keys, this is always the string __: one separator
            // for the empty cacheKey and another for the empty aux key.
            final String encodeId = constructEncodeId(null, "", "");

            final FailoverManager failoverManager = new FailoverManager(
                    defaultUrlSetId,
                    urlSetIdToContentUrlMap,
                    urlSetIdToFailoverInfoMap,
                    allAvailableOrigins);

            // Ordered by the FailoverManager. It is checked for emptiness only after the settings
            // and token are built.
            final ImmutableList<ContentUrl> contentUrls = failoverManager.getOrderedContentUrlListForSeamlessFailovers();
            final com.amazon.avod.playbackresourcev2.PlaybackSettings settings = playbackSettings.orNull();
            final CompositePlaybackSettings compositePlaybackSettings = mPlaybackSettingsTransformer.transform(settings);
            // Unwraps the nested Optional that getToken produces. A missing session response or
            // missing token yields null.
            final String sessionToken = sessionResponse
                    .transform(LivePlaybackResourcesSessionResponse::getToken)
                    .or(Optional.<String>absent())
                    .orNull();

            if (contentUrls.isEmpty()) {
                return null;
            }

            // Cuepoint info is set to null directly, whereas the live path passes an absent
            // playlist through the transformer.
            return new AudioVideoUrlsBuilder()
                    .setContentUrls(contentUrls)
                    .setAudioTrackMetadataList(audioTrackMetadataList)
                    .setEncodeId(encodeId)
                    .setFailoverManager(failoverManager)
                    .setCuepointPlaylistInfo(null)
                    .setAuxCacheKey("")
                    .setSessionToken(sessionToken)
                    .setIsFromValidationEndpoint(isFromValidationEndpoint)
                    .setSessionization(sessionization)
                    .setCompositePlaybackSettings(compositePlaybackSettings)
                    .build();

        } catch (IllegalStateException e) {
            // The exception is logged and swallowed, and the method returns null below.
            PlayerDLog.exceptionf(e, "Unable to transform PlaybackUrls response to AudioVideoUrls");
        }
        return null;
    }

    /**
     * Fills the caller's maps from v2 URL sets. Each set becomes one ContentUrl keyed by its
     * urlSetId, plus a map of its failover targets by FailoverType. Duration, the FMM flag and the
     * subtitle and trickplay representations are response-wide and copied into every ContentUrl. A
     * repeated urlSetId overwrites the earlier entry in both maps.
     */
    private void processUrlSets(@Nonnull final List<UrlSet> playbackUrlSets,
                                @Nullable UrlMetadata urlMetadata,
                                @Nonnull final Map<String, Map<FailoverType, FailoverInfo>> failoverInfoMap,
                                @Nonnull final Map<String, ContentUrl> contentUrlMap,
                                @Nonnull final Set<String> allOrigins,
                                @Nonnull final String titleId,
                                @Nullable final String manifestTimeToLive) {
        // A null argument fails fast with NullPointerException. This is not caught by the
        // transform methods, which only catch IllegalStateException.
        Preconditions.checkNotNull(playbackUrlSets, "playbackUrlSets");
        Preconditions.checkNotNull(failoverInfoMap, "urlSetIdToFailoverInfoMap");
        Preconditions.checkNotNull(contentUrlMap, "urlSetIdToContentUrlMap");
        Preconditions.checkNotNull(allOrigins, "allAvailableOrigins");
        Preconditions.checkNotNull(titleId, "titleId");

        // These defaults apply when there is no metadata block at all: duration 0, not FMM
        // compatible, and empty representation strings.
        long duration = 0L;
        boolean isFMMCompatible = false;
        String timedTextRepresentation = "";
        String trickPlayRepresentation = "";
        if(urlMetadata != null){
            Long durationLong = urlMetadata.getMainContentDurationMs();
            Boolean fmmBoolean = urlMetadata.isFMMCompatible();
            // Each boxed value falls back on its own. For example, metadata with a duration but no
            // FMM flag keeps the duration and uses false.
            duration = durationLong != null ? durationLong : 0;
            isFMMCompatible = fmmBoolean != null ? fmmBoolean : false;
            timedTextRepresentation = urlMetadata.getTimedTextRepresentation();
            trickPlayRepresentation = urlMetadata.getTrickplayRepresentation();
        }

        // Sets are handled in input order, so when urlSetIds repeat, the last set wins.
        for (final UrlSet playbackUrlSet : playbackUrlSets) {
            final Map<String, Failover> playbackFailoverMap = playbackUrlSet.getFailover();

            // Built fresh for each URL set so that one set's failover targets never leak into
            // another's.
            final Map<FailoverType, FailoverInfo> intermediateFailoverInfoMap = new HashMap<>();
            for (Map.Entry<String, Failover> playbackFailoverInfo : playbackFailoverMap.entrySet()) {
                final String failoverTypeString = playbackFailoverInfo.getKey();

                final Failover playbackFailover = playbackFailoverInfo.getValue();
                // Null failover entries are skipped, so a set can end up with an empty failover
                // map.
                if (playbackFailover != null) {
                    final String failoverModeString = playbackFailover.getMode();

                    final FailoverMode failoverMode = FailoverMode.fromModeString(failoverModeString);
                    final String failoverUrlSetId = playbackFailover.getUrlSetId();

                    final FailoverInfo failoverInfo = new FailoverInfo(failoverUrlSetId, failoverMode);
                    // Keyed by the parsed type. If two wire keys map to the same FailoverType, the
                    // later entry in the map's iteration order replaces the earlier one.
                    final FailoverType failoverType = FailoverType.forValue(failoverTypeString);
                    intermediateFailoverInfoMap.put(failoverType, failoverInfo);
                }
            }

            final String urlSetId = playbackUrlSet.getUrlSetId();
            final String cdn = playbackUrlSet.getCdn();

            // In V2, a single manifest URL is returned per UrlSet.
            final String manifestUrl = playbackUrlSet.getUrl();

            // The origin comes from the URL set itself, not from a stream id as on the other
            // paths.
            final String origin = playbackUrlSet.getOrigin();
            // V2 URL sets carry no ads tracking endpoint, so an empty string is stored and no
            // titleId is appended.
            final String adsTrackingEndpoint = "";

            // The same manifestTimeToLive is used for every set and only affects the refresh-token
            // expiry. A null result leaves this ContentUrl without auth params.
            final EdgeDeliveryAuthParams edgeDeliveryAuthParams = processEdgeDeliveryAuthParams(
                    playbackUrlSet.getUrlSetId(), playbackUrlSet.getEdgeDeliveryAuthorization(), manifestTimeToLive);
            // The response-wide representation string is parsed again for each set.
            SubtitleRepresentation subtitleRepresentation = SubtitleRepresentation.forValue(timedTextRepresentation);
            // The stream id is empty and the start time is -1, which the other parsers also use to
            // mean no start time.
            ContentUrl contentUrl = new ContentUrl(manifestUrl, urlSetId, cdn, adsTrackingEndpoint, subtitleRepresentation,
                    "", duration, -1L, origin, isFMMCompatible, TrickplayRepresentation.Companion.forValue(trickPlayRepresentation), edgeDeliveryAuthParams);
            // A repeated urlSetId replaces the previous ContentUrl.
            contentUrlMap.put(urlSetId, contentUrl);

            // The failover map is stored under the same key, so the two maps always cover the same
            // urlSetIds.
            failoverInfoMap.put(urlSetId, intermediateFailoverInfoMap);
        }
    }

    /**
     * Derives token refresh parameters for one URL set. It returns null unless the scheme is
     * PV_EXCHANGE_V1 and the access token block has a token, a validity and a fetch URL. A counter
     * is reported for every non-null scheme before any of these checks fail. Callers put the
     * result into the ContentUrl, so null leaves that ContentUrl without auth params.
     */
    @Nullable
    private EdgeDeliveryAuthParams processEdgeDeliveryAuthParams(String urlSetId,
                                                                 EdgeDeliveryAuthorization edgeDeliveryAuthorization,
                                                                 String manifestTimeToLive) {
        // Case 1: No edge delivery authorization payload, return null.
        // Metric: None
        if (edgeDeliveryAuthorization == null) {
            return null;
        }

        // The scheme is read once and compared with equals against the known constants.
        final EdgeDeliveryAuthorizationScheme scheme = edgeDeliveryAuthorization.getAuthorizationScheme();

        // Case 2: Encountered unexpected null scheme. Will not create refresh object.
        // Metric: None
        if (scheme == null) {
            // An authorization block with no scheme is logged as an error but reported to no
            // metric.
            PlayerDLog.errorf("UrlSet %s contains edge delivery authorization payload but no authorization scheme.", urlSetId);
            return null;
        }

        // Case 3: Received scheme is unexpected. Will not create refresh object.
        // Metric: Received scheme.
        if (!scheme.equals(EdgeDeliveryAuthorizationScheme.PV_EXCHANGE_V1)) {
            // The two known non-exchange schemes each get their own counter, and any other scheme
            // falls into the unknown counter. All of them then return null.
            if (scheme.equals(EdgeDeliveryAuthorizationScheme.TRANSPARENT)) {
                mRex.report(REXType.RESPONSE_SCHEME_TRANSPARENT, 1L);
            } else if (scheme.equals(EdgeDeliveryAuthorizationScheme.STATIC)) {
                mRex.report(REXType.RESPONSE_SCHEME_STATIC, 1L);
            } else {
                mRex.report(REXType.RESPONSE_SCHEME_UNKNOWN, 1L);
            }

            PlayerDLog.devf("UrlSet %s received scheme %s. Will not create EdgeDeliveryAuthParams object.", urlSetId, scheme);
            return null;
        }

        // Case 4: Successfully receive expected scheme. Will now create a refresh object if possible.
        // Metric: Received expected scheme
        mRex.report(REXType.RESPONSE_SCHEME_PV_EXCHANGE_V1, "1");
        // This second metric counts receipt of the exchange scheme. It is emitted even if the
        // token payload below turns out to be incomplete.
        new ValidatedCounterMetricBuilder(EdgeDeliveryTokenAuthMetric.TOKEN_EXCHANGE_RECEIVED).report();

        EdgeDeliveryAccessTokens accessTokens = edgeDeliveryAuthorization.getAccessTokens();

        // Case 4a: Present scheme without access token payload. Will not create refresh object.
        if (accessTokens == null) {
            // The scheme is right, but there is no token block, so no params are created.
            PlayerDLog.errorf("UrlSet %s received scheme %s, but no accessTokens payload. "
                            + "Will not create EdgeDeliveryAuthParams object.",
                            urlSetId,
                            scheme);
            return null;
        }

        String initialAccessToken = accessTokens.getInitialAccessToken();
        Integer initialAccessTokenSecondsOfValidity = accessTokens.getInitialAccessTokenSecondsOfValidity();
        String accessTokenGetUrl = accessTokens.getAccessTokenGetUrl();

        // Case 4b: One or more fields are missing from the EdgeDeliveryAccessTokens payload. Will not create refresh object.
        if (initialAccessToken == null || initialAccessTokenSecondsOfValidity == null || accessTokenGetUrl == null) {
            // All three fields must be present; one missing field is enough to return null.
            PlayerDLog.errorf("UrlSet %s received scheme %s, but is missing one or more "
                            + "of initialAccessToken, initialAccessTokenSecondsOfValidity or accessTokenGetUrl. "
                            + "Will not create EdgeDeliveryAuthParams object.",
                            urlSetId,
                            scheme);
            return null;
        }

        // Stored as absolute wall-clock milliseconds. For example, a validity of 3600 seconds
        // gives now plus 3,600,000 ms.
        Long initialAccessTokenExpiryTimestamp = DateTime.now().plusSeconds(initialAccessTokenSecondsOfValidity).getMillis();

        // Stays null when no manifest TTL is given, which is always the case on the live and rapid
        // recap paths, or when the TTL cannot be parsed. The params are still created in both
        // cases.
        Long refreshTokenExpiryTimestamp = null;
        if (manifestTimeToLive == null){
            PlayerDLog.errorf("manifestTimeToLive is null. Will not create restart player when refresh token is expired.");
        } else {
            try {
                // Parsed as an ISO-8601 period, so PT6H gives an expiry six hours from now. Other
                // text throws IllegalArgumentException, which is only logged.
                Period period = Period.parse(manifestTimeToLive);
                refreshTokenExpiryTimestamp = DateTime.now().plus(period).getMillis();
            } catch (IllegalArgumentException e) {
                PlayerDLog.errorf("Invalid manifestTimeToLive format: %s. Error: %s", manifestTimeToLive, e.getMessage());
            }
        }

        // Otherwise, successfully create the refresh object.
        return new EdgeDeliveryAuthParams(initialAccessToken, initialAccessTokenExpiryTimestamp, accessTokenGetUrl, refreshTokenExpiryTimestamp);
    }

    /**
     * Counterpart of the v2 parser for the Optional-based PlaybackUrlSet model. Nearly every
     * nested field is read with Optional.get, so one incomplete set throws IllegalStateException
     * and the whole transform returns null. Unlike the v2 parser, it adds each set's stream id to
     * allOrigins and parses a start time.
     */
    private void processUrlSets(@Nonnull final ImmutableCollection<PlaybackUrlSet> playbackUrlSets,
                                @Nonnull final Map<String, Map<FailoverType, FailoverInfo>> failoverInfoMap,
                                @Nonnull final Map<String, ContentUrl> contentUrlMap,
                                @Nonnull final Set<String> allOrigins,
                                @Nonnull final String titleId)
    {
        Preconditions.checkNotNull(playbackUrlSets, "playbackUrlSets");
        Preconditions.checkNotNull(failoverInfoMap, "urlSetIdToFailoverInfoMap");
        Preconditions.checkNotNull(contentUrlMap, "urlSetIdToContentUrlMap");
        Preconditions.checkNotNull(allOrigins, "allAvailableOrigins");
        Preconditions.checkNotNull(titleId, "titleId");

        for (PlaybackUrlSet playbackUrlSet : playbackUrlSets) {
            // The failover map is required here. An absent one aborts the transform, whereas the
            // v2 parser reads it directly.
            final ImmutableMap<String, com.amazon.urlvending.Failover> playbackFailoverMap = playbackUrlSet.failover.get();

            final Map<FailoverType, FailoverInfo> intermediateFailoverInfoMap = new HashMap<>();
            for (Map.Entry<String, com.amazon.urlvending.Failover> playbackFailoverInfo : playbackFailoverMap.entrySet()) {
                final String failoverTypeString = playbackFailoverInfo.getKey();

                final com.amazon.urlvending.Failover playbackFailover = playbackFailoverInfo.getValue();
                // Both mode and target urlSetId are required for every failover entry. Any absent
                // value aborts the transform.
                final String failoverModeString = playbackFailover.mode.get();

                final FailoverMode failoverMode = FailoverMode.fromModeString(failoverModeString);
                final String failoverUrlSetId = playbackFailover.urlSetId.get();

                final FailoverInfo failoverInfo = new FailoverInfo(failoverUrlSetId, failoverMode);
                final FailoverType failoverType = FailoverType.forValue(failoverTypeString);
                intermediateFailoverInfoMap.put(failoverType, failoverInfo);
            }

            // A repeated urlSetId overwrites the previous set's entries in both maps.
            final String urlSetId = playbackUrlSet.urlSetId.get();

            final Urls playbackUrls = playbackUrlSet.urls.get();

            // Get ManifestUrl object
            final ManifestUrl playbackManifestUrl = playbackUrls.manifest.get();

            // Get the cdn
            final String cdn = playbackManifestUrl.cdn.or("");

            // Get the url object
            final String manifestUrl = playbackManifestUrl.url.get();

            // Get the ads tracking endpoint (This is Optional)
            String adsTrackingEndpoint = playbackUrls.adsTrackingEndpoint.orNull();
            // Only a present endpoint gets the titleId query parameter. An absent one stays null
            // in the ContentUrl.
            if (adsTrackingEndpoint != null) {
                adsTrackingEndpoint = appendTitleIdToAdsTrackingEndpoint(adsTrackingEndpoint, titleId);
            }

            // Get the duration of content
            final long duration = playbackManifestUrl.duration.or(0L);

            // parse start time and convert it to long
            final SimpleDateFormat readerFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Timestamps without a zone are read as UTC. A new formatter for each set keeps the
            // non-thread-safe SimpleDateFormat unshared.
            readerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A missing start time becomes an empty string and is left at -1.
            final String startTime = playbackManifestUrl.startTime.or("");

            // -1 marks that there is no start time. It also stays -1 when parsing fails, which is
            // only logged.
            long startTimeMillis = -1;
            if (!startTime.isEmpty()) {
                try {
                    // parse reads from the start and ignores trailing text. A value with
                    // fractional seconds or a zone suffix therefore still yields the whole-second
                    // instant, read as UTC.
                    final Date date = readerFormat.parse(startTime);
                    startTimeMillis = date.getTime();
                } catch (ParseException e) {
                    PlayerDLog.warnf("Cannot get time from string %s. Using -1 to indicate no start time", startTime);
                }
            }


            // Get the subtitle language representation
            final String subtitleLanguageRepresentationString = playbackManifestUrl.subtitleRepresentation.or("");

            // Get the stream Id
            final String streamId = playbackManifestUrl.livePlaybackStreamId.or("");

            // Get the livePlaybackOrigin
            final String livePlaybackOrigin = playbackManifestUrl.origin.or("");

            // Get is FMM Compatible param
            final boolean isFMMCompatible = playbackManifestUrl.isFmmCompatible;

            // Stream id, duration and start time are set per manifest here, unlike the v2 parser,
            // where duration is response-wide.
            final ContentUrl contentUrl = new ContentUrl(manifestUrl, urlSetId, cdn, adsTrackingEndpoint,
                    SubtitleRepresentation.forValue(subtitleLanguageRepresentationString),
                    streamId,
                    duration,
                    startTimeMillis,
                    livePlaybackOrigin,
                    isFMMCompatible,
                    null);

            // Collect the stream ids as the set of available origins
            if (streamId != null) {
                // streamId defaults to an empty string and is never null, so every set adds its id
                // to allOrigins, an empty one included. Duplicates collapse in the set.
                allOrigins.add(streamId);
            }

            // The later set wins when urlSetIds repeat.
            contentUrlMap.put(urlSetId, contentUrl);

            // The failover map is stored under the same key as the ContentUrl, keeping the two
            // maps aligned.
            failoverInfoMap.put(urlSetId, intermediateFailoverInfoMap);
        }
    }

    /**
     * Same flattening for live and rapid recap URL sets, using plain getters and explicit null
     * defaults instead of Optionals. A missing cdn, subtitle representation, stream id or origin
     * becomes an empty string, a missing duration becomes 0, and a missing FMM flag becomes false.
     * Edge delivery params come from the manifest object and always get a null manifest TTL.
     */
    private void processLiveUrlSets(@Nonnull final ImmutableCollection<LivePlaybackUrlSetV2> playbackUrlSets,
                                    @Nonnull final Map<String, Map<FailoverType, FailoverInfo>> failoverInfoMap,
                                    @Nonnull final Map<String, ContentUrl> contentUrlMap,
                                    @Nonnull final Set<String> allOrigins,
                                    @Nonnull final String titleId)
    {
        Preconditions.checkNotNull(playbackUrlSets, "playbackUrlSets");
        Preconditions.checkNotNull(failoverInfoMap, "urlSetIdToFailoverInfoMap");
        Preconditions.checkNotNull(contentUrlMap, "urlSetIdToContentUrlMap");
        Preconditions.checkNotNull(allOrigins, "allAvailableOrigins");
        Preconditions.checkNotNull(titleId, "titleId");

        for (LivePlaybackUrlSetV2 livePlaybackUrlSetV2 : playbackUrlSets) {
            // Failover entries are read as given, with no null-value skip like the v2 parser has.
            final ImmutableMap<String, com.amazon.avod.playbackresourcev2.Failover> livePlaybackFailoverMap =
                    livePlaybackUrlSetV2.getFailover();

            // Built fresh for each set so that failover targets stay per set.
            final Map<FailoverType, FailoverInfo> intermediateFailoverInfoMap = new HashMap<>();
            for (Map.Entry<String, com.amazon.avod.playbackresourcev2.Failover> livePlaybackFailoverInfo :
                    livePlaybackFailoverMap.entrySet()) {
                final String failoverTypeString = livePlaybackFailoverInfo.getKey();

                final com.amazon.avod.playbackresourcev2.Failover livePlaybackFailover = livePlaybackFailoverInfo.getValue();
                final String failoverModeString = livePlaybackFailover.getMode();

                final FailoverMode failoverMode = FailoverMode.fromModeString(failoverModeString);
                final String failoverUrlSetId = livePlaybackFailover.getUrlSetId();

                final FailoverInfo failoverInfo = new FailoverInfo(failoverUrlSetId, failoverMode);
                final FailoverType failoverType = FailoverType.forValue(failoverTypeString);
                // Keyed by the parsed type, so a later entry with the same type replaces an
                // earlier one.
                intermediateFailoverInfoMap.put(failoverType, failoverInfo);
            }

            // This is also the key under which both maps store this set.
            final String urlSetId = livePlaybackUrlSetV2.getUrlSetId();

            final com.amazon.avod.playbackresourcev2.Urls livePlaybackUrls = livePlaybackUrlSetV2.getUrls();

            // Get ManifestUrl object
            final com.amazon.avod.playbackresourcev2.ManifestUrl livePlaybackManifestUrl =
                    livePlaybackUrls.getManifest();

            // Get the cdn
            final String cdn = livePlaybackManifestUrl.getCdn() != null ?
                    livePlaybackManifestUrl.getCdn() : "";

            // Get the url object
            final String manifestUrl = livePlaybackManifestUrl.getUrl();

            // Get the ads tracking endpoint (This is Optional)
            String adsTrackingEndpoint = livePlaybackUrls.getAdsTrackingEndpoint() != null ?
                    livePlaybackUrls.getAdsTrackingEndpoint() : null;

            // Computed from the manifest object before the ads endpoint is rewritten. The two
            // steps do not depend on each other.
            EdgeDeliveryAuthParams edgeDeliveryAuthParams = processEdgeDeliveryAuthParams(
                    livePlaybackUrlSetV2.getUrlSetId(), livePlaybackManifestUrl.getEdgeDeliveryAuthorization(), null);
            // Only a non-null endpoint gets the titleId parameter.
            if (adsTrackingEndpoint != null) {
                adsTrackingEndpoint = appendTitleIdToAdsTrackingEndpoint(adsTrackingEndpoint, titleId);
            }

            // Get the duration of content
            Long durationLong = livePlaybackManifestUrl.getDuration();
            // A null duration counts as 0.
            final long duration = durationLong != null ? durationLong : 0L;

            // parse start time and convert it to long
            final SimpleDateFormat readerFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Timestamps without a zone are read as UTC, and a new formatter per set avoids
            // sharing SimpleDateFormat.
            readerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String startTime = livePlaybackManifestUrl.getStartTime();
            // A null start time becomes an empty string, so the parse below is skipped and -1
            // remains.
            startTime = startTime != null ? startTime : "";

            // -1 means there is no start time, including after a failed parse.
            long startTimeMillis = -1;
            if (!startTime.isEmpty()) {
                try {
                    final Date date = readerFormat.parse(startTime);
                    startTimeMillis = date.getTime();
                } catch (ParseException e) {
                    // The failure is only logged, and startTimeMillis stays -1.
                    PlayerDLog.warnf("Cannot get time from string %s. Using -1 to indicate no start time", startTime);
                }
            }


            // Get the subtitle language representation
            final String subtitleLanguageRepresentationString = livePlaybackManifestUrl.getSubtitleRepresentation() != null ?
                    livePlaybackManifestUrl.getSubtitleRepresentation() : "";

            // Get the stream Id
            final String streamId = livePlaybackManifestUrl.getLivePlaybackStreamId() != null ?
                    livePlaybackManifestUrl.getLivePlaybackStreamId() : "";

            // Get the livePlaybackOrigin
            final String livePlaybackOrigin = livePlaybackManifestUrl.getOrigin() != null ?
                    livePlaybackManifestUrl.getOrigin() : "";

            // Get is FMM Compatible param
            Boolean boolFMMCompatible = livePlaybackManifestUrl.isFmmCompatible();
            // A null FMM flag counts as not compatible.
            boolean isFMMCompatible = boolFMMCompatible != null ? boolFMMCompatible : false;

            final ContentUrl contentUrl = new ContentUrl(manifestUrl, urlSetId, cdn, adsTrackingEndpoint,
                    SubtitleRepresentation.forValue(subtitleLanguageRepresentationString),
                    streamId,
                    duration,
                    startTimeMillis,
                    livePlaybackOrigin,
                    isFMMCompatible,
                    null,
                    edgeDeliveryAuthParams);

            // Collect the stream ids as the set of available origins
            if (streamId != null) {
                // streamId was defaulted to an empty string above, so every set contributes an id
                // to allOrigins, possibly an empty one.
                allOrigins.add(streamId);
            }

            // When urlSetIds repeat, the last set wins in both maps.
            contentUrlMap.put(urlSetId, contentUrl);

            failoverInfoMap.put(urlSetId, intermediateFailoverInfoMap);
        }
    }

    /**
     * Builds contentId_cacheKey_auxCacheKey and leaves out a null part together with its
     * separator. It returns null only when contentId and cacheKey are both null, which the callers
     * here never pass, since their cache keys are non-null. Examples: (C, K, null) gives C_K, and
     * (null, K, empty) gives _K_.
     */
    private String constructEncodeId(@Nullable final String contentId,
                                     @Nullable final String cacheKey,
                                     @Nullable final String auxCacheKey) {
        return (contentId == null && cacheKey == null) ? null : String.format(Locale.US, "%s%s%s",
                (contentId == null) ? "" : contentId,
                (cacheKey == null) ? "" : SEPARATOR + cacheKey,
                (auxCacheKey == null) ? "" : SEPARATOR + auxCacheKey);
    }

    /**
     * Adds titleId as a query parameter. The input comes back unchanged, with a warning logged,
     * when OkHttp cannot parse it as an http or https URL or when a titleId parameter is already
     * present. Otherwise the rebuilt URL string is returned, with titleId percent-encoded by the
     * builder.
     */
    @Nonnull
    public String appendTitleIdToAdsTrackingEndpoint(@Nonnull final String adsTrackingEndpoint, @Nonnull final String titleId) {
        Preconditions.checkNotNull(adsTrackingEndpoint, "adsTrackingEndpoint");
        Preconditions.checkNotNull(titleId, "titleId");

        final HttpUrl urlObject = HttpUrl.parse(adsTrackingEndpoint);
        if (urlObject == null) {
            PlayerDLog.warnf("Failed to create url from adsTrackingEndpoint %s", adsTrackingEndpoint);
        } else if (null != urlObject.queryParameter(TITLE_ID)) {
            PlayerDLog.warnf("Url already contains title id - %s", adsTrackingEndpoint);
        } else {
            // For example, an endpoint whose query is a=1 comes back with a=1&titleId=T. HttpUrl
            // may also normalize other parts of the URL when it is printed.
            return urlObject.newBuilder().addQueryParameter(TITLE_ID, titleId).build().toString();
        }
        return adsTrackingEndpoint;
    }

    /**
     * This allows us to convert from the wire model we get from PlaybackResources {@link com.amazon.urlvending.AudioTrackMetadata}
     * to domain level: {@link AudioTrackMetadata}
     */
    private static class WireTypeToAudioTrackMetadata
            implements Function<com.amazon.urlvending.AudioTrackMetadata, AudioTrackMetadata> {

        /**
         * Compared with each track's id. An empty value means no track is default unless the list
         * has exactly one track.
         */
        private final String mDefaultAudioTrackId;
        /**
         * The size of the whole input list, fixed at construction. It is not the size of the
         * filtered output.
         */
        private final int mAudioTrackMetadataListLength;

        /**
         *
         * @param defaultAudioTrackId The Default Audio Track Id we use to determine if an
         *                            audio track in PlaybackResources is default
         * @param audioTrackMetadataListLength The length of the
         *                                     audioTracksMetadataList from PlaybackResources.
         *                                     Used for determining whether audio track is the
         *                                     default track. If length is 1, then the single
         *                                     track is treated as default regardless of
         *                                     other parameters.
         */
        WireTypeToAudioTrackMetadata(@Nonnull final String defaultAudioTrackId,
                                     final int audioTrackMetadataListLength) {
            mDefaultAudioTrackId = defaultAudioTrackId;
            mAudioTrackMetadataListLength = audioTrackMetadataListLength;
        }

        /**
         * Absent wire fields become empty strings, so this mapper never returns null and the
         * callers' notNull filter removes nothing from its output.
         */
        @Nullable
        @Override
        public AudioTrackMetadata apply(@Nonnull final com.amazon.urlvending.AudioTrackMetadata input) {
            Preconditions.checkNotNull(input, "item from ImmutableList should not be null");

            return new AudioTrackMetadata(
                    input.audioTrackId.or(""),
                    input.trackGroupId.or(""),
                    input.displayName.or(""),
                    input.languageCode.or(""),
                    isDefaultAudioTrack(input.audioTrackId.or("")),
                    input.audioSubtype.or(""),
                    input.index.or("")
            );
        }

        /**
         * For example, with tracks a and b and default b, only b is default. With an empty
         * default, neither is. With a single track x and default y, x is still default.
         */
        private boolean isDefaultAudioTrack(final String audioTrackId) {
            if (mAudioTrackMetadataListLength == 1) {
                // if only one element in list then return true regardless
                return true;
            } else if (mDefaultAudioTrackId.isEmpty() || audioTrackId.isEmpty()) {
                // return false if either is empty
                // if audioTrackId is empty then rest of checks will be false
                return false;
            } else {
                return audioTrackId.equals(mDefaultAudioTrackId);
            }
        }
    }

    /**
     * Writes the PlaybackUrls response to a file on external storage.
     */
    private static class PlaybackUrlsLogger implements Runnable {
        private final String mTitleId;
        private final PlaybackUrls mPlaybackUrls;
        /**
         * Appended to the title id, so title T is written to T_playbackUrls.txt in the external
         * storage root. Any earlier file with that name is replaced.
         */
        private static final String PLAYBACK_URLS_LOG_FILE = "_playbackUrls.txt";

        PlaybackUrlsLogger(@Nonnull final String titleId, @Nonnull final PlaybackUrls playbackUrls) {
            mTitleId = checkNotNull(titleId, "titleId");
            mPlaybackUrls = checkNotNull(playbackUrls, "playbackUrls");
        }

        @Override
        public void run() {
            // Closer closes the registered stream in the finally block, even when the write
            // throws.
            final Closer fileOutputStreamCloser = Closer.create();
            try {
                // Opening the stream truncates an existing file. Failing to open, for example when
                // storage is unavailable, raises an IOException that is logged below.
                final FileOutputStream fileOutputStream = fileOutputStreamCloser.register(new FileOutputStream(new File(Environment.
                                                                                   getExternalStorageDirectory().getAbsolutePath(),
                        mTitleId + PLAYBACK_URLS_LOG_FILE)));
                // The content is whatever PlaybackUrls.toString renders, encoded as UTF-8 bytes.
                fileOutputStream.write(mPlaybackUrls.toString().getBytes("UTF-8"));
            } catch (IOException e) {
                // The failure is logged only. The background task ends, and no other code observes
                // it.
                PlayerDLog.errorf("Fail to log playbackUrlSet to local storage. Error: %s", e.getMessage());
            } finally {
                try {
                    // Runs whether or not the write succeeded. An error while closing is also only
                    // logged.
                    fileOutputStreamCloser.close();
                } catch (final IOException ex) {
                    // Nothing can be done to recover at this stage, so only log it
                    PlayerDLog.logf("Could not close instance of FileOutputStream: %s", ex);
                }
            }
        }
    }

    /**
     * This allows us to convert from the wire model we get from Playback Resources v2
     * {@link AudioTrack} to domain level: {@link AudioTrackMetadata}
     */
    private static class WireTypeToAudioTrackMetadataV2
            implements Function<com.amazon.avod.playbackresourcev2.vod.AudioTrack, AudioTrackMetadata> {
        /**
         * Used as the index of every mapped v2 track.
         */
        private static final String NO_INDEX = "";

        /**
         * May be null, unlike in the other mapper. isDefaultAudioTrack treats null like an empty
         * id.
         */
        private final String mDefaultAudioTrackId;
        /**
         * The size of the unfiltered input list. A value of 1 makes the single track default.
         */
        private final int mAudioTrackMetadataListLength;

        /**
         *
         * @param defaultAudioTrackId The Default Audio Track Id we use to determine if an
         *                            audio track in Playback Resources v2 is default
         * @param audioTrackMetadataListLength The length of the
         *                                     audioTracksMetadataList from Playback Resources v2.
         *                                     Used for determining whether audio track is the
         *                                     default track. If length is 1, then the single
         *                                     track is treated as default regardless of
         *                                     other parameters.
         */
        WireTypeToAudioTrackMetadataV2(final String defaultAudioTrackId, final int audioTrackMetadataListLength) {
            mDefaultAudioTrackId = defaultAudioTrackId;
            mAudioTrackMetadataListLength = audioTrackMetadataListLength;
        }

        /**
         * Fields pass through unchanged, so a null getter value reaches AudioTrackMetadata as
         * null. When there are two or more tracks and a non-empty default id, isDefaultAudioTrack
         * requires a non-null track id.
         */
        @Nullable
        @Override
        public AudioTrackMetadata apply(@Nonnull final com.amazon.avod.playbackresourcev2.vod.AudioTrack input) {
            Preconditions.checkNotNull(input, "item from ImmutableList should not be null");

            return new AudioTrackMetadata(
                    input.getAudioTrackId(),
                    input.getTrackGroupId(),
                    input.getDisplayName(),
                    input.getLanguageCode(),
                    isDefaultAudioTrack(input.getAudioTrackId()),
                    input.getAudioSubtype(),
                    // Audio track "index" is not provided in Playback Resources v2.
                    NO_INDEX
            );
        }

        /**
         * Same rule as the other mapper, except that a null default id counts as none. For
         * example, two tracks with no default id give false for both.
         */
        private boolean isDefaultAudioTrack(final String audioTrackId) {
            if (mAudioTrackMetadataListLength == 1) {
                // if only one element in list then return true regardless
                return true;
            } else if (mDefaultAudioTrackId == null || mDefaultAudioTrackId.isEmpty() || audioTrackId.isEmpty()) {
                // Return false if either of the audio track ids turn out to be empty.
                // If audioTrackId is empty then rest of the checks will return false.
                return false;
            } else {
                return audioTrackId.equals(mDefaultAudioTrackId);
            }
        }
    }

}
