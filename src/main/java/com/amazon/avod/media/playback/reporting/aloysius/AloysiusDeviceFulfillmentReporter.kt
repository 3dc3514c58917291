/*
 * Builds device fulfillment media events and adds them to the Aloysius media event queue. The
 * shared INSTANCE keeps per-session state: streaming session id, title and content ids, the live
 * flag, a consumption id provider and the multiview and trailer flags. The synchronized report
 * methods write this state as playback moves through its stages, then call produce(). produce()
 * emits only when a provider is set and returns an id. produce(consumptionId) reads the stored
 * state, resolves a user watch session id and fills a builder. The five-argument
 * reportDeviceFulfillment ignores stored state and builds the event from its arguments alone.
 */
package com.amazon.avod.media.playback.reporting.aloysius

import com.amazon.atvplaybackdevice.types.VideoMaterialType
import com.amazon.avod.content.urlvending.ReturnedTitleRendition
import com.amazon.avod.http.PrimeVideoLegacyQOSHackAuthProvider
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.events.AloysiusConfig
import com.amazon.avod.media.events.AloysiusReportingExtensions
import com.amazon.avod.media.events.MediaEventProducer
import com.amazon.avod.media.events.MediaEventQueue
import com.amazon.avod.media.events.model.MediaEvent
import com.amazon.avod.media.framework.MediaSystemSharedDependencies
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.media.playback.UserWatchSessionIdManager
import com.amazon.avod.playback.session.ConsumptionIdProvider
import com.amazon.avod.playbackclient.utils.VideoMaterialTypeUtils
import com.amazon.avod.pmet.ContentTypePivot
import com.google.common.annotations.VisibleForTesting
import com.google.common.collect.ImmutableMap

/**
 * Report device fulfillment events to Aloysius
 */
open class AloysiusDeviceFulfillmentReporter : MediaEventProducer {
    companion object {
        @JvmField
        val INSTANCE: AloysiusDeviceFulfillmentReporter = AloysiusDeviceFulfillmentReporter()

        /**
         * Tenant id used for non-SDK players; SDK players send an empty string from
         * produce(consumptionId) and null from the five-argument reportDeviceFulfillment.
         */
        private const val PV_TENANT_ID: String = "YOUR_TENANT_ID"
        /**
         * Only these error-specific messages make reportEnterAVSMErrorStage emit an event; any
         * other message just updates the stored title, content and live state.
         */
        private val PRS_ERROR_CODES: Set<String> = setOf(
            "PLR_PRS_CALL_FAILED",
            "PLR_PRS_TITLE_NOT_FOUND",
            "PLR_PRS_UNKNOWN_ERROR",
            "PRS_INVALID_REQUEST",
            "PRS_TIMEOUT",
            "PRS_FAULT",
            "PRS_DENIED",
            "MISSING_PLAYBACK_ENVELOPE",
            "EXPIRED_PLAYBACK_ENVELOPE",
            "INVALID_PLAYBACK_ENVELOPE",
            "PLAYBACK_ENVELOPE_REFRESH_ERROR",
            "PRIVACY_CONSENT_EXPIRED"
        )

        /**
         * Keys that will be tagged as metadata on the device fulfillment event.
         */
        private const val STREAMING_SESSION_ID_KEY: String = "streamingSessionId"
        private const val USER_WATCH_SESSION_ID_KEY: String = "userWatchSessionId"

        /**
         * Constants for stream types, as used by Aloysius.
         */
        private const val STREAM_TYPE_LIVE: String = "Live"
        private const val STREAM_TYPE_VOD:  String = "VOD"
    }

    /**
     * State written by the synchronized report methods and read by produce(consumptionId); a null
     * value means not reported yet and is sent as an empty string or left out of the metadata.
     */
    private var streamingSessionId: String? = null
    private var titleId: String? = null
    private var contentId: String? = null
    /**
     * Null means the stream type is unknown, which getStreamType turns into an empty stream type
     * on the event.
     */
    private var isLive: Boolean? = null
    private var consumptionIdProvider: ConsumptionIdProvider? = null
    /**
     * Only reportVideoPresentationPrepareAsync sets these flags, so later calls reuse the last
     * values it stored.
     */
    private var isMultiview: Boolean = false
    private var isTrailer: Boolean = false

    /**
     * Resolved on first access, so building INSTANCE in the companion does not touch these
     * singletons before the first event.
     */
    private val mediaEventQueue: MediaEventQueue by lazy {
        AloysiusReportingExtensions.getInstance().mediaEventQueue
    }

    private val mediaSystem: MediaSystem by lazy {
        MediaSystem.getInstance()
    }

    private val isSDKPlayer: Boolean by lazy {
        MediaSystemSharedDependencies.getInstance().isSDKPlayer
    }

    private val authProvider: PrimeVideoLegacyQOSHackAuthProvider by lazy {
        MediaSystemSharedDependencies.getInstance().playbackAuthProvider
    }

    private val userWatchSessionIdManager: UserWatchSessionIdManager by lazy {
        UserWatchSessionIdManager.getInstance()
    }

    /**
     * Read once at construction; when true, the reported content id is the title id, later
     * replaced by the rendition's title id.
     */
    private val mUseTitleIdAsContentIdForDeviceFulfillment: Boolean =
        AloysiusConfig.getInstance().useTitleIdAsContentIdForDeviceFulfillment()

    override fun initialize() {}

    override fun terminate() {}

    @Synchronized
    fun reportEnterVDSM(
        streamingSessionId: String,
        titleId: String,
        contentId: String?,
        videoMaterialType: VideoMaterialType?
    ) {
        this.streamingSessionId = streamingSessionId
        this.titleId = titleId
        // For example, with the flag on, titleId "t1" and contentId "c9" store "t1"; with it off
        // they store "c9".
        this.contentId = if (mUseTitleIdAsContentIdForDeviceFulfillment) titleId else contentId
        // A null material type leaves isLive null, so the event carries an empty stream type.
        isLive = videoMaterialType?.let { VideoMaterialTypeUtils.isLive(it) }
        // Clearing the provider makes the produce() below emit nothing, so entering VDSM only
        // records ids until a prepare call supplies a new provider.
        consumptionIdProvider = null
        produce()
    }

    @Synchronized
    fun reportVideoPresentationPrepareAsync(
        streamingSessionId: String,
        titleId: String,
        contentId: String?,
        contentType: ContentType,
        consumptionIdProvider: ConsumptionIdProvider,
        isMultiview: Boolean
    ) {
        this.streamingSessionId = streamingSessionId
        this.titleId = titleId
        this.contentId = if (mUseTitleIdAsContentIdForDeviceFulfillment) titleId else contentId
        // Unlike reportEnterVDSM, this always sets isLive to true or false.
        isLive = ContentType.isLive(contentType)

        this.consumptionIdProvider = consumptionIdProvider
        this.isMultiview = isMultiview
        this.isTrailer = ContentType.isTrailer(contentType)
        produce()
    }

    @Synchronized
    fun reportTitleRendition(titleRendition: ReturnedTitleRendition?) {
        if (mUseTitleIdAsContentIdForDeviceFulfillment) {
            // keep the previous content ID when the rendition has no title ID
            if (titleRendition?.titleId != null) {
                contentId = titleRendition.titleId
            }
        } else {
            // A null rendition clears the content id here, and the event then sends an empty
            // content id.
            contentId = titleRendition?.contentId
        }
        produce()
    }

    @Synchronized
    open fun reportEnterAVSMErrorStage(errorSpecificMessage: String,
                                       titleId: String,
                                       contentType: ContentTypePivot,
                                       consumptionIdProvider: ConsumptionIdProvider) {
        // The streaming session id and stored provider are left as they are; the passed provider
        // is used only for this one event.
        this.titleId = titleId
        contentId = titleId
        // UNKNOWN maps to null, which gives an empty stream type.
        isLive = if (contentType != ContentTypePivot.UNKNOWN) ContentTypePivot.isLive(contentType) else null
        if (PRS_ERROR_CODES.contains(errorSpecificMessage)) {
            // Ensure that the consumption Id has been generated in case it wasn't generated before.
            consumptionIdProvider.generateIfNull()
            val consumptionId: String? = consumptionIdProvider.getConsumptionId()
            // No event is sent if the provider still has no id after generation.
            if (null != consumptionId) {
                produce(consumptionId)
            }
        }
    }

    @Synchronized
    override fun produce() {
        // With no provider or a null id, nothing is queued.
        consumptionIdProvider?.getConsumptionId()?.let { produce(it) }
    }

    @Synchronized
    internal fun produce(consumptionId: String) {
        //fetch tenantId
        val tenantId: String = if (isSDKPlayer) "" else PV_TENANT_ID

        //fetch other fields
        val deviceId: String = mediaSystem.deviceIdentity.deviceId
        val fulfillmentContentId: String = contentId ?: ""
        val fulfillmentStreamType: String = getStreamType() ?: ""
        // One watch session id per title, multiview and trailer combination is fetched or created;
        // a null title id gives an empty metadata value.
        val userWatchSessionId: String? = titleId?.let {
            userWatchSessionIdManager.getOrCreate(it, isMultiview, isTrailer)
        }
        // For example, streaming session "s1" gives a map with both keys, while a null streaming
        // session id gives a map with only the watch session key.
        val metadataMap: Map<String, String> = streamingSessionId?.let {
            ImmutableMap.of(
                    USER_WATCH_SESSION_ID_KEY, userWatchSessionId ?: "",
                    STREAMING_SESSION_ID_KEY, it)
        } ?: ImmutableMap.of(USER_WATCH_SESSION_ID_KEY, userWatchSessionId ?: "")

        val builder = DeviceFulfillmentMediaEvent.Builder()
        builder.setTenantId(tenantId)
        builder.setDeviceId(deviceId)
        builder.setContent(consumptionId,
                           fulfillmentContentId,
                           fulfillmentStreamType)
        builder.setMetadata(metadataMap)

        // queue up the device fulfillment event
        mediaEventQueue.add(builder.build())
    }

    /**
     * Maps the stored live flag to the stream type name; produce(consumptionId) replaces the null
     * result with an empty string.
     */
    private fun getStreamType(): String? {
        if (isLive == null) {
            // stream type is not known yet
            return null
        }
        return if (isLive == true) STREAM_TYPE_LIVE else STREAM_TYPE_VOD
    }

    /**
     * Direct method to report device fulfillment to Aloysius.
     */
    open fun reportDeviceFulfillment(consumptionId: String) {
        // This method is not synchronized itself, but the produce it calls is, and the stored
        // state is read there.
        produce(consumptionId)
    }

    /**
     * Direct method to report device fulfillment to Aloysius.
     */
    @Synchronized
    open fun reportDeviceFulfillment(
        consumptionId: String,
        titleId: String,
        isLive: Boolean,
        isMultiview: Boolean,
        isTrailer: Boolean
    ) {
        //fetch tenantId
        val tenantId: String? = if (isSDKPlayer) null else PV_TENANT_ID

        //fetch other fields
        val deviceId: String = mediaSystem.deviceIdentity.deviceId
        // Here the content id is always the title id, whatever the config flag says, and the
        // metadata never carries a streaming session id.
        val fulfillmentContentId: String = titleId
        val fulfillmentStreamType: String = if (isLive) STREAM_TYPE_LIVE else STREAM_TYPE_VOD
        val userWatchSessionId: String = userWatchSessionIdManager.getOrCreate(titleId, isMultiview, isTrailer)
        val metadataMap: Map<String, String>? = ImmutableMap.of(USER_WATCH_SESSION_ID_KEY, userWatchSessionId)

        val builder = DeviceFulfillmentMediaEvent.Builder()
        builder.setTenantId(tenantId)
        builder.setDeviceId(deviceId)
        builder.setContent(consumptionId, fulfillmentContentId, fulfillmentStreamType)
        builder.setMetadata(metadataMap)

        // queue up the device fulfillment event
        mediaEventQueue.add(builder.build())
    }

    /**
     * Aloysius event model for device fulfillment.
     */
    @VisibleForTesting
    class DeviceFulfillmentMediaEvent constructor(builder: Builder) : MediaEvent {
        /**
         * These values are copied when the event is built, so calling the builder's setters
         * afterwards does not change an event that already exists.
         */
        val tenantId: String? = builder.mTenantId
        val deviceId: String? = builder.mDeviceId
        val content: DeviceFulfillmentContent? = builder.mContent
        val metadata: Map<String, String>? = builder.mMetadata

        override fun getMediaEventType(): MediaEvent.MediaEventType {
            return MediaEvent.MediaEventType.DeviceFulfillment
        }

        /**
         * Groups the consumption id, content id and stream type name sent together as the event's
         * content.
         */
        class DeviceFulfillmentContent constructor(val consumptionId: String,
            val contentId: String, val streamType: String)

        @VisibleForTesting
        class Builder {
            var mTenantId: String? = null
            var mDeviceId: String? = null
            var mContent: DeviceFulfillmentContent? = null
            var mMetadata: Map<String, String>? = null

            /**
             * Any setter that was not called leaves its field null on the event.
             */
            fun build(): MediaEvent {
                return DeviceFulfillmentMediaEvent(this)
            }

            fun setTenantId(mTenantId: String?) {
                this.mTenantId = mTenantId
            }

            fun setDeviceId(mDeviceId: String?) {
                this.mDeviceId = mDeviceId
            }

            fun setContent(consumptionId: String, contentId: String,
                           streamType: String) {
                mContent = DeviceFulfillmentContent(consumptionId, contentId, streamType)
            }

            fun setMetadata(mMetadata: Map<String, String>?) {
                this.mMetadata = mMetadata
            }
        }

    }
}
