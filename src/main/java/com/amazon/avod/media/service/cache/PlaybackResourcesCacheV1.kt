/*
 * Keeps an in-memory Guava LoadingCache of PRSv1 playback-resource responses, keyed by
 * PRSV1ResourceRequestKey, so that concurrent callers asking for the same key trigger a single
 * network fetch. On a miss, PlaybackResourcesCacheLoader picks a loader by the key's video
 * material type. Feature, Trailer and LiveStreaming go to PRSv1PlaybackResourcesLoaderImpl, while
 * every other type resolves to the no-op loader and yields absent. The implementation branches on
 * isSDKRequest to build either player-SDK or client request parameters, calls
 * GetPlaybackResources, and keeps the result only when it is entitled. Absent results are stored
 * like any other value, so callers use getValidatedResources, remove or load to force a fresh
 * fetch.
 */
package com.amazon.avod.media.service.cache

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.atvplaybackdevice.types.Resource
import com.amazon.atvplaybackdevice.types.ResourceUsage
import com.amazon.atvplaybackdevice.types.VideoMaterialType
import com.amazon.avod.config.MemoryCacheConfig
import com.amazon.avod.content.ContentException
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.media.events.AloysiusReportingExtensions
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.media.service.PlaybackResourcesValidator
import com.amazon.avod.media.service.PlayerResourcesAndParams
import com.amazon.avod.perf.Profiler
import com.amazon.avod.playback.LifecycleProfilerFactory
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils
import com.amazon.avod.playbackresource.PlaybackResourceConfig
import com.amazon.avod.playbackresource.PlaybackResources
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper
import com.amazon.avod.pmet.ContentTypePivot
import com.amazon.avod.pmet.LifecycleProfilerMetrics
import com.amazon.avod.pmet.PmetLifecycleProfilerReporter
import com.amazon.avod.provider.module.impl.cache.CacheFactory
import com.amazon.avod.prs.ClientResourcesAndParams
import com.amazon.avod.prs.GetPlaybackResources
import com.amazon.avod.prs.GetPlaybackResourcesFactory
import com.amazon.avod.prs.GetPlaybackResourcesPlayerRequest
import com.amazon.avod.prs.PlaybackResourceResponseParser
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SyeConfig
import com.amazon.bolthttp.BoltException
import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Function
import com.google.common.base.MoreObjects
import com.google.common.base.Optional
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.google.common.collect.ImmutableMap
import com.google.common.collect.ImmutableSet

/**
 * A cache from a {@link PRSV1ResourceRequestKey} to {@link PlaybackResourcesWrapper}.
 */
class PlaybackResourcesCacheV1 @VisibleForTesting constructor(
    private val cache: LoadingCache<PRSV1ResourceRequestKey, Optional<PlaybackResourcesWrapper>>,
    private val validator: PlaybackResourcesValidator)
{
    /**
     * Builds the process-wide instance lazily on the first getInstance call, relying on JVM class
     * initialisation for thread safety; the cache size and time-to-live come from
     * PlaybackResourceConfig, and the loader reads itemLoaderMap from the companion object.
     */
    private object SingletonHolder {
        val instance: PlaybackResourcesCacheV1
        init {
            val playerResourcesCacheSize = PlaybackResourceConfig.getInstance().playerResourcesCacheSize
            val playerResourcesCacheToLiveTimeMillis = PlaybackResourceConfig.getInstance().playerResourcesCacheToLiveTimeMillis
            val config: MemoryCacheConfig = PlaybackResourcesCacheConfig(playerResourcesCacheSize, playerResourcesCacheToLiveTimeMillis)
            val cache = CacheFactory.generateMemoryCache(config, PlaybackResourcesCacheLoader(itemLoaderMap))
            instance = PlaybackResourcesCacheV1(cache, PlaybackResourcesValidator.getInstance())
        }
    }

    /**
     * An interface to define loader function for cache load
     */
    interface PRSv1ResourcesLoader : Function<PRSV1ResourceRequestKey, Optional<PlaybackResourcesWrapper>>

    /**
     * A cache loader that loads a PlaybackResourcesWrapper for a given unique PlaybackResources request. Requests are deduplicated by the cache so
     * that individual resource threads do not produce multiple PS calls for the same resources.
     */
    class PlaybackResourcesCacheLoader(private val loadRequestMap: ImmutableMap<VideoMaterialType, PRSv1ResourcesLoader>)
        : CacheLoader<PRSV1ResourceRequestKey, Optional<PlaybackResourcesWrapper>>()
    {
        /**
         * Looks up the loader for the key's video material type, falling back to the no-op loader
         * for types missing from the map; the trailing elvis turns a null from a loader into
         * absent, because a LoadingCache cannot hold null values.
         */
        override fun load(request: PRSV1ResourceRequestKey): Optional<PlaybackResourcesWrapper> =
                (loadRequestMap[request.videoMaterialType] ?: noopLocalPlayerResources).apply(request) ?: Optional.absent()
    }

    /**
     * A noop localPlayerResource fetcher for non-supported content type
     */
    class NoopPRSv1ResourcesLoader : PRSv1ResourcesLoader {
        /**
         * Always yields absent, which the cache stores under the key like a real result.
         */
        override fun apply(request: PRSV1ResourceRequestKey): Optional<PlaybackResourcesWrapper> = Optional.absent<PlaybackResourcesWrapper>()
    }

    /**
     * Loads local player resources from PRSv1, either for the player SDK or for the client.
     */
    @VisibleForTesting
    class PRSv1PlaybackResourcesLoaderImpl @VisibleForTesting constructor (
        private val getPlaybackResources: GetPlaybackResources,
        private val aloysiusReportingExtensions: AloysiusReportingExtensions,
        private val syeConfig : SyeConfig = SyeConfig.getInstance(),
        private val playbackResourcesV2Config : PlaybackResourcesV2Config = PlaybackResourcesV2Config.getInstance(),
        private val playerResourcesAndParams : PlayerResourcesAndParams? = null,
        private val clientResourcesAndParams : ClientResourcesAndParams? = null
    ): PRSv1ResourcesLoader {

        /**
         * The two sets share TrickplayUrls, SubtitlePresets, SubtitleUrls, ForcedNarratives and
         * TransitionTimecodes; the feature-only set leaves out CuepointPlaylist, PlaybackUrls and
         * PlaybackSettings.
         */
        companion object {
            private val BASE_DESIRED_RESOURCES = ImmutableSet.of(Resource.TrickplayUrls,
                    Resource.SubtitlePresets,
                    Resource.SubtitleUrls,
                    Resource.ForcedNarratives,
                    Resource.CuepointPlaylist,
                    Resource.PlaybackUrls,
                    Resource.PlaybackSettings,
                    Resource.TransitionTimecodes)
            private val FEATURE_DESIRED_RESOURCES = ImmutableSet.of(Resource.TrickplayUrls,
                    Resource.SubtitlePresets,
                    Resource.SubtitleUrls,
                    Resource.ForcedNarratives,
                    Resource.TransitionTimecodes)
        }

        /**
         * One parser instance is reused by every fetch and cancel call this loader makes.
         */
        private val prsv1ResponseParser = PlaybackResourceResponseParser();

        /**
         * @return The loaded {@link PlaybackResourcesWrapper} if it is entitled, otherwise absent.
         */
        override fun apply(request: PRSV1ResourceRequestKey) : Optional<PlaybackResourcesWrapper> {
            // The parameter is non-null in Kotlin, so this branch only matters if a Java caller
            // passes null.
            if (request == null) {
                PlayerDLog.warnf("%s: Got no playback resource with null cache request", javaClass.simpleName)
                return Optional.absent()
            }

            // Both branches return null on invalid keys or failed calls; the entitlement check
            // below then turns that null into absent.
            val resourcesWrapper = if (request.isSDKRequest) {
                getPlaybackResourcesForPlayerSDK(request)
            } else {
                getPlaybackResourcesForClient(request)
            }

            // A response that arrived but is not entitled is treated the same as a failed call, so
            // the cache stores absent for that key.
            return if (resourcesWrapper != null && isEntitled(resourcesWrapper)) {
                Optional.of(resourcesWrapper)
            } else {
                Optional.absent()
            }
        }

        /**
         * Routes on the same isSDKRequest flag as apply, so a cancel goes down the same
         * parameter-building path that was used for the fetch.
         */
        fun cancelRequest(request: PRSV1ResourceRequestKey) {
            if (request.isSDKRequest) {
                cancelPlaybackResourcesRequestForPlayerSDK(request)
            }
            else {
                cancelPlaybackResourcesRequestForClient(request)
            }
        }

        private fun getPlaybackResourcesForPlayerSDK(request: PRSV1ResourceRequestKey) : PlaybackResourcesWrapper? {
            // The SDK path needs a session type, an ePrivacy consent and client playback
            // parameters; if any of them is missing, no network call is made.
            if (!request.isSDKRequest
                    || request.contentSessionType == null
                    || request.ePrivacyConsent == null
                    || request.clientPlaybackParameters == null)
            {
                PlayerDLog.errorf("%s: The cache request %s is invalid", javaClass.simpleName, request)
                return null
            }

            // The trace and the lifecycle profiler are closed further down only on the success
            // path; an early return after this point leaves them open.
            val playbackResourcesFetchTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "${javaClass.simpleName}: getPlaybackResourcesFromNetwork")
            val profiler = LifecycleProfilerFactory.createLifecycleProfiler()
            profiler.start(LifecycleProfilerMetrics.FETCH_PLAYBACK_RESOURCES)
            val playerContentType = VideoMaterialTypeUtils.toPlayersContentType(request.videoMaterialType)
            // The pivot only labels the profiler metric reported at the end, splitting it into
            // live and VOD.
            val pivot = if (ContentType.isLive(playerContentType)) ContentTypePivot.LIVE else ContentTypePivot.VOD
            // Usage is chosen in order: downloads are always immediate; a non-trailer streaming
            // session is cached until playback has been invoked; other cache sessions are cached;
            // everything else is immediate. For example, a Feature in a STREAMING session with
            // hasPlaybackBeenInvoked false gets CacheResources, while a Trailer in the same
            // session falls through to the isCacheSession check.
            val resourceUsage = if (request.consumptionType == ConsumptionType.Download) {
                ResourceUsage.ImmediateConsumption
            } else if (request.contentSessionType == ContentSessionType.STREAMING &&
                request.videoMaterialType != VideoMaterialType.Trailer) {
                if (request.hasPlaybackBeenInvoked) ResourceUsage.ImmediateConsumption else ResourceUsage.CacheResources
            } else if (ContentSessionType.isCacheSession(request.contentSessionType)) {
                ResourceUsage.CacheResources
            } else {
                ResourceUsage.ImmediateConsumption
            }
            // Either the injected PlayerResourcesAndParams or one built from the key; its desired
            // resource set is passed to the call alongside the object itself.
            val playerResourcesAndParams = getAdditionalResourcesAndParamsForSDK(request)
            if (playerResourcesAndParams == null) {
                PlayerDLog.errorf("The cache request and resourcesAndAdditionalParams are invalid. Cancel call failed")
                return null
            }

            // A BoltException is logged and becomes null, which apply turns into absent, and that
            // absent is then cached for the key.
            val resourcesWrapper = try {
                getPlaybackResources.get(request.titleId,
                        request.videoMaterialType,
                        request.consumptionType,
                        resourceUsage,
                        playerResourcesAndParams.desiredResourcesSet,
                        playerResourcesAndParams,
                        request.sessionContext,
                        prsv1ResponseParser,
                        null)!!
            } catch (e: BoltException) {
                PlayerDLog.exceptionf(e, "Exception making cache request from player SDK for %s",
                        request.titleId)
                return null
            }

            // Request-type reporting is gated per content type by PlaybackResourcesV2Config and
            // runs only after a successful call.
            if (playbackResourcesV2Config.shouldReportPrsRequestType(playerContentType)) {
                reportPrsRequestType(PRSV2ResourceRequestKey.RequestType.PLAYER)
            }

            Profiler.endTrace(playbackResourcesFetchTrace)
            profiler.end(LifecycleProfilerMetrics.FETCH_PLAYBACK_RESOURCES)
            // The profiler is reset after reporting, so each fetch measures its own duration.
            profiler.reportMetric(listOf(PmetLifecycleProfilerReporter()), pivot)
            profiler.resetTimer()
            return resourcesWrapper
        }

        private fun getPlaybackResourcesForClient(request: PRSV1ResourceRequestKey) : PlaybackResourcesWrapper? {
            // A client key must not be flagged as SDK and must carry an X-Ray playback mode;
            // getAdditionalResourcesAndParamsForClient repeats this check, so cancel calls are
            // covered too.
            if (request.isSDKRequest || request.xRayPlaybackMode == null) {
                PlayerDLog.errorf("%s: The cache request %s is invalid", javaClass.simpleName, request)
                return null
            }

            val playerContentType = VideoMaterialTypeUtils.toPlayersContentType(request.videoMaterialType)
            // Unlike the SDK path, the client picks usage from the consumption type alone:
            // Streaming maps to CacheResources, and Download or any other value maps to
            // ImmediateConsumption.
            val resourceUsage = if (request.consumptionType == ConsumptionType.Streaming)
                ResourceUsage.CacheResources else ResourceUsage.ImmediateConsumption
            val additionalClientResourcesAndParams = getAdditionalResourcesAndParamsForClient(request)
            if (additionalClientResourcesAndParams == null) {
                PlayerDLog.errorf("The cache request and resourcesAndAdditionalParams are invalid. Cancel Call failed")
                return null
            }

            // Stays null if the call throws, so the method falls through and returns null instead
            // of returning from inside the catch.
            var resourcesWrapper: PlaybackResourcesWrapper? = null

            try {
                resourcesWrapper = getPlaybackResources.get(request.titleId,
                        request.videoMaterialType,
                        request.consumptionType,
                        resourceUsage,
                        additionalClientResourcesAndParams.desiredResourcesSet,
                        additionalClientResourcesAndParams,
                        request.sessionContext,
                        prsv1ResponseParser,
                        null)
            } catch (e: BoltException) {
                PlayerDLog.exceptionf(e, "Exception making cache request from client to cache for %s",
                        request.titleId)
            }

            // Reports only when a wrapper came back, whether or not it turns out to be entitled.
            if (resourcesWrapper != null && playbackResourcesV2Config.shouldReportPrsRequestType(playerContentType)) {
                reportPrsRequestType(PRSV2ResourceRequestKey.RequestType.CLIENT)
            }

            return resourcesWrapper
        }

        /**
         * Any change to the usage logic or parameters in getPlaybackResourcesForPlayerSDK must be
         * mirrored here, since both build their arguments to getPlaybackResources the same way.
         */
        private fun cancelPlaybackResourcesRequestForPlayerSDK(request: PRSV1ResourceRequestKey) {
            // Only the session type is checked here; a missing consent or missing playback
            // parameters are caught when getAdditionalResourcesAndParamsForSDK returns null.
            if (request.contentSessionType == null) {
                PlayerDLog.errorf("%s: The cache request %s is Invalid. Skip request cancellation", javaClass.simpleName, request.toString())
                return
            }

            // Same decision chain as the fetch path, so a key maps to the same ResourceUsage in
            // both the fetch and the cancel.
            val usage = if (request.consumptionType == ConsumptionType.Download) {
                ResourceUsage.ImmediateConsumption
            } else if (request.contentSessionType == ContentSessionType.STREAMING &&
                    request.videoMaterialType != VideoMaterialType.Trailer) {
                if (request.hasPlaybackBeenInvoked) ResourceUsage.ImmediateConsumption else ResourceUsage.CacheResources
            } else if (ContentSessionType.isCacheSession(request.contentSessionType)) {
                ResourceUsage.CacheResources
            } else {
                ResourceUsage.ImmediateConsumption
            }

            val playerResourcesAndParams = getAdditionalResourcesAndParamsForSDK(request)
            if (playerResourcesAndParams == null) {
                PlayerDLog.errorf("%s: The cache request %s is Invalid. Skip request cancellation", javaClass.simpleName, request.toString())
                return
            }

            getPlaybackResources.cancelRequest(request.titleId,
                    request.videoMaterialType,
                    request.consumptionType,
                    usage,
                    playerResourcesAndParams.desiredResourcesSet,
                    playerResourcesAndParams,
                    request.sessionContext,
                    prsv1ResponseParser,
                    null)
        }

        /**
         * Mirrors the client fetch path: same usage rule, same parameter object and same parser.
         */
        private fun cancelPlaybackResourcesRequestForClient(request: PRSV1ResourceRequestKey) {
            val usage = if (request.consumptionType == ConsumptionType.Streaming)
                ResourceUsage.CacheResources else ResourceUsage.ImmediateConsumption
            val additionalClientResourcesAndParams = getAdditionalResourcesAndParamsForClient(request)
            if (additionalClientResourcesAndParams == null) {
                PlayerDLog.errorf("The cache request and resourcesAndAdditionalParams are invalid. Cancel call failed")
                return
            }

            getPlaybackResources.cancelRequest(request.titleId,
                    request.videoMaterialType,
                    request.consumptionType,
                    usage,
                    additionalClientResourcesAndParams.desiredResourcesSet,
                    additionalClientResourcesAndParams,
                    request.sessionContext,
                    prsv1ResponseParser,
                    null)
        }

        /**
         * Returns null when consent or playback parameters are missing, and both SDK callers treat
         * that null as an invalid key.
         */
        private fun getAdditionalResourcesAndParamsForSDK(request: PRSV1ResourceRequestKey) : PlayerResourcesAndParams? {
            if (request.ePrivacyConsent == null || request.clientPlaybackParameters == null) {
                return null
            }

            val type = VideoMaterialTypeUtils.toPlayersContentType(request.videoMaterialType)
            // Maps the device-types ConsumptionType onto the player's own enum: Download stays
            // Download, and every other value becomes Streaming.
            val consumptionType = when (request.consumptionType) {
                ConsumptionType.Download -> com.amazon.avod.media.playback.support.ConsumptionType.Download
                else -> com.amazon.avod.media.playback.support.ConsumptionType.Streaming
            }
            // An injected PlayerResourcesAndParams, used for tests, wins over the per-key values,
            // so every request then shares that one object.
            return playerResourcesAndParams ?:
                    PlayerResourcesAndParams(
                            request.titleId,
                            type,
                            request.audioTrackId,
                            request.playbackToken,
                            getDesiredResources(request.videoMaterialType, request.shouldOnlyRequestFeatureResources),
                            request.showAds,
                            request.disableHDR,
                            request.forceAVC,
                            request.ePrivacyConsent,
                            request.clientPlaybackParameters,
                            request.rendererSchemeType,
                            consumptionType)
        }

        private fun getAdditionalResourcesAndParamsForClient(request: PRSV1ResourceRequestKey) : ClientResourcesAndParams? {
            if (request.isSDKRequest || request.xRayPlaybackMode == null) {
                PlayerDLog.errorf("%s: The cache request %s is invalid", javaClass.simpleName, request)
                return null
            }

            // As with the SDK path, an injected ClientResourcesAndParams replaces the value built
            // from the key's video material type and X-Ray mode.
            return clientResourcesAndParams ?:
                    ClientResourcesAndParams.newInstance(
                            request.videoMaterialType,
                            request.xRayPlaybackMode)
        }

        /**
         * Requires both a parsed PlaybackResources and its entitled flag, so a wrapper with absent
         * resources counts as not entitled.
         */
        private fun isEntitled(resourcesWrapper: PlaybackResourcesWrapper): Boolean {
            return resourcesWrapper.playbackResources.isPresent && resourcesWrapper.playbackResources.get().isEntitled
        }

        /**
         * Feature-only keys get the five-entry set regardless of type. Otherwise a live type with
         * the Sye player enabled gets the eight base resources plus SyeUrlsV2, nine in total, and
         * every other case gets the eight base resources.
         */
        private fun getDesiredResources(videoMaterialType: VideoMaterialType, shouldOnlyRequestFeatureResources: Boolean): ImmutableSet<Resource> {
            if (shouldOnlyRequestFeatureResources) return FEATURE_DESIRED_RESOURCES

            return if (VideoMaterialTypeUtils.isLive(videoMaterialType) && syeConfig.isPlayerEnabled) {
                ImmutableSet.builder<Resource>()
                        .addAll(BASE_DESIRED_RESOURCES)
                        .add(Resource.SyeUrlsV2)
                        .build()
            } else {
                BASE_DESIRED_RESOURCES
            }
        }

        /**
         * The message is the PRSv1 version value followed by the request type, separated by a
         * space, for example the version with PLAYER or CLIENT.
         */
        private fun reportPrsRequestType(requestType: PRSV2ResourceRequestKey.RequestType) {
            aloysiusReportingExtensions.report(AloysiusReportingExtensions.REXType.PrsRequest,
                    String.format("%s %s", PRSV2ResourceRequestKey.PrsVersion.PRSv1, requestType))
        }
    }



    /**
     * Shared by every cache instance: the production singleton builds its loader from
     * itemLoaderMap, and cancelNetworkCall always uses loadPlaybackResources.
     */
    companion object {
        private val noopLocalPlayerResources = NoopPRSv1ResourcesLoader()
        /**
         * Uses a non-caching GetPlaybackResources instance, so this class's LoadingCache is the
         * only caching layer on this path.
         */
        private val loadPlaybackResources : PRSv1PlaybackResourcesLoaderImpl = PRSv1PlaybackResourcesLoaderImpl(
                GetPlaybackResourcesFactory.createNonCachingInstance(GetPlaybackResourcesPlayerRequest()),
                AloysiusReportingExtensions.getInstance())
        /**
         * The Feature, Trailer and LiveStreaming entries share one loader instance; types not
         * listed here also resolve to the no-op loader through the fallback in
         * PlaybackResourcesCacheLoader.load.
         */
        private val itemLoaderMap: ImmutableMap<VideoMaterialType, PRSv1ResourcesLoader> = ImmutableMap.builder<VideoMaterialType, PRSv1ResourcesLoader>()
                    // These types are not loaded here and resolve to absent
                    .put(VideoMaterialType.ValueAdded, noopLocalPlayerResources)
                    .put(VideoMaterialType.Promo, noopLocalPlayerResources)
                    .put(VideoMaterialType.External, noopLocalPlayerResources)
                    .put(VideoMaterialType.VideoRoll, noopLocalPlayerResources)

                    // Video Resources are fetched and cached for both Player SDK and client requests
                    .put(VideoMaterialType.Feature, loadPlaybackResources)
                    .put(VideoMaterialType.Trailer, loadPlaybackResources)
                    .put(VideoMaterialType.LiveStreaming, loadPlaybackResources)
                    .build()

        /**
         * Reading SingletonHolder.instance triggers the holder's one-time initialisation on first
         * use.
         */
        fun getInstance() = SingletonHolder.instance
    }

    /**
     * Returns a PlaybackResources for a given PlaybackResources request on a failed, pending or successful cached call.
     */
    fun getResources(request: PRSV1ResourceRequestKey): Optional<PlaybackResources> {
        // Goes through get, so this blocks on a load when the key is not cached; a cached absent
        // and an absent inner PlaybackResources both return absent.
        val resourcesWrapper = get(request)
        return if (resourcesWrapper.isPresent)
            resourcesWrapper.get().playbackResources
        else
            Optional.absent()
    }

    /**
     * Returns a PlaybackResources for a given PlaybackResources request on a failed, pending or successful cached call if present.
     */
    fun getResourcesIfPresent(request: PRSV1ResourceRequestKey) : Optional<PlaybackResources> {
        // Never triggers a load: a key that is not cached and a cached absent both return absent.
        val resourcesWrapper = getIfPresent(request)
        return if (resourcesWrapper.isPresent)
            resourcesWrapper.get().playbackResources
        else
            Optional.absent()
    }

    /**
     * Returns a PlaybackResources for a given PlaybackResources request on a failed, pending or successful cached call.
     * @exception ContentException
     */
    @Throws(ContentException::class)
    fun getValidatedResources(request: PRSV1ResourceRequestKey) : PlaybackResources {
        // The validator receives the raw Optional, so an absent or non-entitled result is reported
        // by the validator rather than returned as-is.
        try {
            val maybeResource: Optional<PlaybackResourcesWrapper> = get(request)
            return validator.validatePlayerResources(request.titleId, maybeResource)
        } catch (ce: ContentException) {
            // If the resources are invalid in any way (including a bad media status, or any sort of exception), then remove it from the cache,
            // so that the next getValidatedResources will intentionally trigger a new call to playback service.
            cache.invalidate(request)
            // The entry is invalidated before the exception is rethrown, so the failing result is
            // never served again from the cache.
            throw ce
        }
    }

    /**
     * Returns the cached PlaybackResourcesWrapper instance for the given request, or {@link Optional#absent} if none is cached.
     */
    fun getIfPresent(request: PRSV1ResourceRequestKey): Optional<PlaybackResourcesWrapper> = MoreObjects.firstNonNull(cache.getIfPresent(request), Optional.absent())

    /**
     * Returns the PlaybackResourcesWrapper instance for the given request, blocking until the resources is available.
     */
    operator fun get(request: PRSV1ResourceRequestKey): Optional<PlaybackResourcesWrapper> = cache.getUnchecked(request)

    /**
     * Associates the given request with the given PlaybackResourcesWrapper
     */
    fun put(request: PRSV1ResourceRequestKey, resourcesWrapper: PlaybackResourcesWrapper) {
        // Stores a wrapper fetched elsewhere without an entitlement check, and replaces any value
        // already cached or still loading for the key.
        cache.put(request, Optional.of(resourcesWrapper))
    }

    /**
     * Refreshes the resources for the given request.
     */
    fun load(request: PRSV1ResourceRequestKey) = cache.refresh(request)

    /**
     * Removes the mapping for the given request.
     */
    fun remove(request: PRSV1ResourceRequestKey) = cache.invalidate(request)

    /**
     * Removes all mappings in the cache.
     */
    fun clearAll() = cache.invalidateAll()

    /**
     * Return the key set used in the cache map which includes all the keys in cache.
     */
    val keys: Set<PRSV1ResourceRequestKey>
        get() {
            // Guava's asMap view is live, so the returned set follows later inserts and evictions
            // instead of being a snapshot.
            return cache.asMap().keys
        }

    /**
     * Cancel ongoing PRSv1 network call for given request.
     * @param request The resource request to be cancelled
     */
    fun cancelNetworkCall(request: PRSV1ResourceRequestKey) {
        // Goes through the shared companion loader and not the cache's own loader, so it only
        // cancels through the non-caching GetPlaybackResources instance, even for a cache built
        // with the test constructor.
        loadPlaybackResources.cancelRequest(request)
    }
}
