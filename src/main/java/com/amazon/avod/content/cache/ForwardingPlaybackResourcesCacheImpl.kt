package com.amazon.avod.content.cache

import com.amazon.atvplaybackdevice.types.VideoMaterialType
import com.amazon.avod.content.ContentException
import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.content.config.RapidRecapConfig
import com.amazon.avod.content.urlvending.AudioVideoUrls
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder
import com.amazon.avod.media.service.cache.PRSV1ResourceRequestKey
import com.amazon.avod.media.service.cache.PRSV2ResourceRequestKey
import com.amazon.avod.media.service.cache.PlaybackResourcesCacheV1
import com.amazon.avod.media.service.cache.PlaybackResourcesCacheV2
import com.amazon.avod.playbackclient.presentation.PrepareFailedException
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper
import com.amazon.avod.playbackresource.PlaybackResourcesWrapperInterface
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper
import com.amazon.video.sdk.player.PlaybackExperience
import com.google.common.annotations.VisibleForTesting
import kotlin.jvm.JvmStatic

/**
 * Forwards every cache operation to either the V1 or V2 playback resources cache. The default
 * arguments let tests substitute the caches, config and RapidRecap switch.
 */
class ForwardingPlaybackResourcesCacheImpl @VisibleForTesting constructor(
    private val prsV1Cache: PlaybackResourcesCacheV1 = PlaybackResourcesCacheV1.getInstance(),
    private val prsV2Cache: PlaybackResourcesCacheV2 = PlaybackResourcesCacheV2.getInstance(),
    private val prsV2Config: PlaybackResourcesV2Config = PlaybackResourcesV2Config.getInstance(),
    private val isRapidRecapEnabled: Boolean = RapidRecapConfig.getInstance().isRapidRecapEnabled
) : ForwardingPlaybackResourcesCache {

    /**
     * These are read once in init, so changes to PlaybackResourcesV2Config after construction do
     * not affect routing for this instance.
     */
    private val prsV2CallEnabled: Boolean
    private val prsV2ForClientResourcesEnabled: Boolean


    @Throws(ContentException::class)
    override fun getAudioVideoUrls(forwardingRequest: ForwardingPlaybackResourcesCacheKey): AudioVideoUrls {
        // Each call recomputes the route from the key. The same key therefore always reaches the
        // same cache while the captured flags and the config's answers stay unchanged.
        return if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.getValidatedResources(v2Request).getAudioVideoUrls().get()
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.getValidatedResources(v1Request).getAudioVideoUrls().get()
        }
    }

    @Throws(PrepareFailedException::class)
    override fun getValidatedResources(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesInterface {
        return if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.getValidatedResources(v2Request)
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.getValidatedResources(v1Request)
        }
    }

    /**
     * Clears the datastore of all cache entries.
     */
    override fun clearAll() {
        // Both caches are cleared, because entries may live in either one depending on how each
        // key was routed.
        prsV1Cache.clearAll()
        prsV2Cache.clearAll()
    }

    /**
     * Will remove an entry from the datastore.
     * @param forwardingRequest the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     * @see ForwardingPlaybackResourcesCacheKey
     */
    override fun remove(forwardingRequest: ForwardingPlaybackResourcesCacheKey) {
        // Removal must use the same routing as load and get, or the entry in the other cache would
        // survive.
        if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.remove(v2Request)
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.remove(v1Request)
        }
    }

    /**
     * Cancels an in flight network call.
     */
    override fun cancelNetworkCall(forwardingRequest: ForwardingPlaybackResourcesCacheKey) {
        if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.cancelNetworkCall(v2Request)
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.cancelNetworkCall(v1Request)
        }
    }

    /**
     * Loads PlaybackResources into the cache so that they are available when needed.
     * @param forwardingRequest the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     */
    override fun load(forwardingRequest: ForwardingPlaybackResourcesCacheKey) {
        if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.load(v2Request)
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.load(v1Request)
        }
    }

    /**
     * Will return the PlaybackResourcesWrapper for the given request.
     * @param forwardingRequest the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     * @return either a PlaybackResourcesWrapper or a PlaybackResourcesV2Wrapper, or null if absent
     */
    override fun get(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesWrapperInterface? {
        // Returns null when the chosen cache has no entry. It never falls back to the other cache.
        return if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.get(v2Request).orNull()
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.get(v1Request).orNull()
        }
    }

    /**
     * Gets the value (PlaybackResourcesWrapper) of the given key, or null if the cache has none.
     * @param forwardingRequest the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     * @return either a PlaybackResourcesWrapper or a PlaybackResourcesV2Wrapper, or null if absent
     */
    override fun getIfPresent(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesWrapperInterface? {
        return if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.getIfPresent(v2Request).orNull()
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.getIfPresent(v1Request).orNull()
        }
    }

    /**
     * Returns the PlaybackResources for the given request, or null if absent.
     * @param forwardingRequest the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     * @return either V1 or V2 PlaybackResources, or null if absent
     */
    override fun getResources(forwardingRequest: ForwardingPlaybackResourcesCacheKey): PlaybackResourcesInterface? {
        return if (shouldCallPrsV2Service(forwardingRequest)) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.getResources(v2Request).orNull()
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.getResources(v1Request).orNull()
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun put(
        forwardingRequest: ForwardingPlaybackResourcesCacheKey,
        resourcesWrapper: PlaybackResourcesWrapperInterface
    ) {
        // Unlike every other method, this routes by the wrapper's runtime type rather than by
        // shouldCallPrsV2Service. Any wrapper that is not a PlaybackResourcesV2Wrapper is cast to
        // PlaybackResourcesWrapper, so a third implementation of the interface fails here with
        // ClassCastException.
        if (resourcesWrapper is PlaybackResourcesV2Wrapper) {
            val v2Request = constructPRSv2CacheRequest(forwardingRequest)
            prsV2Cache.put(v2Request, resourcesWrapper)
        } else {
            val v1Request = constructPRSv1CacheRequest(forwardingRequest)
            prsV1Cache.put(v1Request, resourcesWrapper as PlaybackResourcesWrapper)
        }
    }

    /**
     * This will decide if we need to make a call to PRS V1 or V2.
     * @param request the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     * @return true if we need to use PRSV2Cache APIs
     */
    private fun shouldCallPrsV2Service(request: ForwardingPlaybackResourcesCacheKey): Boolean {
        // The config checks below take the player's content type, not the raw VideoMaterialType.
        val contentType: ContentType = VideoMaterialTypeUtils.toPlayersContentType(request.videoMaterialType)

        // RapidRecap goes to V2 regardless of both config flags. It only needs the feature switch
        // and an envelope, because the V2 key cannot be built without one.
        if (isRapidRecapEnabled && request.playbackExperiences.contains(PlaybackExperience.RapidRecap)
            && request.playbackEnvelope != null
        ) {
            return true
        }

        // SDK requests check only the general V2 switch. Client requests also need
        // prsV2ForClientResourcesEnabled, and each path asks the config a different question.
        if (request.isSDKRequest) {
            return prsV2CallEnabled && prsV2Config.shouldCallPrsV2Service(request.playbackEnvelope, contentType)
        }

        return prsV2CallEnabled && prsV2ForClientResourcesEnabled
            && prsV2Config.shouldCallPrsV2ForClientResources(request.playbackEnvelope, contentType)
    }

    companion object {
        private val MUTEX = Any()

        private var instance: ForwardingPlaybackResourcesCache? = null

        @JvmStatic
        fun getInstance(): ForwardingPlaybackResourcesCache {
            // A lazily created singleton guarded by MUTEX, so concurrent first calls build only
            // one instance. Its defaults are taken from the V1 and V2 cache and config singletons.
            synchronized(MUTEX) {
                if (instance == null) {
                    instance = ForwardingPlaybackResourcesCacheImpl()
                }
                return instance as ForwardingPlaybackResourcesCache
            }
        }
    }

    /**
     * This will create a PRSV2ResourceRequestKey object to be used to query the PRSV2Cache
     * @param requestKey the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     * @return PRSV2ResourceRequestKey object to be used to query the PRSV2Cache
     */
    private fun constructPRSv2CacheRequest(requestKey: ForwardingPlaybackResourcesCacheKey): PRSV2ResourceRequestKey {
        val requestType = when {
            requestKey.isSDKRequest -> {
                PRSV2ResourceRequestKey.RequestType.PLAYER
            }
            else -> {
                PRSV2ResourceRequestKey.RequestType.CLIENT
            }
        }

        val videoMaterialType = when {
            // Any request carrying RapidRecap is keyed as LiveStreaming, whatever its own material
            // type. This does not check isRapidRecapEnabled, so it also applies to SDK or client
            // requests routed to V2 by the config.
            requestKey.playbackExperiences.contains(PlaybackExperience.RapidRecap) -> {
                VideoMaterialType.LiveStreaming
            }
            else -> {
                requestKey.videoMaterialType
            }
        }

        // With no scheme on the request, the controller's default (asked with null arguments)
        // fills the key. This keeps lookups that omit the scheme consistent with one another.
        val rendererSchemeType = requestKey.rendererSchemeType
                ?: PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(null, null).getSchemeType()

        // The !! operators mean that routing a request to V2 requires a non-null envelope,
        // xRayPlaybackMode, ePrivacyConsent and clientPlaybackParameters. Any of these being null
        // throws NullPointerException here, before the V2 cache is touched.
        return PRSV2ResourceRequestKey(
            requestKey.titleId,
            videoMaterialType,
            requestKey.consumptionType,
            requestKey.sessionContext,
            requestKey.forValidation,
            requestKey.playbackEnvelope!!,
            requestKey.xRayPlaybackMode!!,
            requestKey.ePrivacyConsent!!,
            requestKey.clientPlaybackParameters!!,
            requestType,
            requestKey.playbackExperiences,
            requestKey.playbackSettings,
            requestKey.shouldSupportDai,
            rendererSchemeType,
            requestKey.audioTrackId,
            requestKey.playbackSessionToken,
            requestKey.forceAVC,
            requestKey.preserveCdnAffinity
        )
    }

    /**
     * This will create a PRSV1ResourceRequestKey object to be used to query the PRSV1Cache
     * @param requestKey the ForwardingPlaybackResourcesCacheKey object to used to build the request.
     * @return PRSV1ResourceRequestKey object to be used to query the PRSV1Cache
     */
    private fun constructPRSv1CacheRequest(requestKey: ForwardingPlaybackResourcesCacheKey): PRSV1ResourceRequestKey {
        return PRSV1ResourceRequestKey(
            requestKey.isSDKRequest,
            requestKey.titleId,
            requestKey.videoMaterialType,
            requestKey.consumptionType,
            requestKey.sessionContext,
            requestKey.xRayPlaybackMode,
            requestKey.audioTrackId,
            requestKey.contentSessionType,
            requestKey.ePrivacyConsent,
            requestKey.clientPlaybackParameters,
            requestKey.playbackToken,
            requestKey.playbackEnvelope,
            requestKey.rendererSchemeType,
            requestKey.hasPlaybackBeenInvoked,
            requestKey.showAds,
            requestKey.playbackExperiences.contains(PlaybackExperience.DisableHDR),
            requestKey.forceAVC,
            requestKey.shouldOnlyRequestFeatureResources
        )
    }

    init {
        // This runs after the constructor properties are set, so prsV2Config is already available
        // here.
        prsV2CallEnabled = prsV2Config.isPrsV2CallEnabled
        prsV2ForClientResourcesEnabled = prsV2Config.isPrsV2ForClientResourcesEnabled
    }
}
