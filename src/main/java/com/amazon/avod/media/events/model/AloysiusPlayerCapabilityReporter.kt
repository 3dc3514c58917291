/*
 * Builds a capabilities media event for a title and adds it to the media event queue passed in at
 * construction. reportPlayerCapabilityEvent uses the builder to wrap the consumption id and
 * capability list in a Player-typed Component. It then pairs the event with a context whose
 * multiview flag is true only when the server config's multiview type is CLIENT_SIDE. initialize
 * and terminate do nothing, so the reporter holds no state beyond the queue.
 */
package com.amazon.avod.media.events.model

import com.amazon.avod.media.events.MediaEventContext
import com.amazon.avod.media.events.MediaEventQueue
import com.amazon.avod.media.events.MediaEventReporter
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig
import com.amazon.video.sdk.player.multiview.MultiviewType
import com.fasterxml.jackson.annotation.JsonProperty

class AloysiusPlayerCapabilityReporter (
    private val mediaEventQueue: MediaEventQueue
) : MediaEventReporter {

    override fun initialize() {}

    override fun terminate() {}

    fun reportPlayerCapabilityEvent(
        titleId: String,
        consumptionId: String?,
        capabilities: List<AloysiusPlayerCapability>
    ) {
        val mediaEvent: CapabilityMediaEvent = CapabilityMediaEvent.Builder()
            .playerMultiviewCapabilitiesComponent(consumptionId, capabilities)
            .build()

        addMediaEvent(mediaEvent, getMediaEventContext(titleId))
    }

    /**
     * The isMultiview default is evaluated on each call, so it reflects the server config's
     * multiview type at the moment the event is reported.
     */
    private fun getMediaEventContext(
        titleId: String,
        isMultiview: Boolean = MultiViewServerConfig.multiviewType == MultiviewType.CLIENT_SIDE
    ) =
        MediaEventContext.createMediaEventContext(titleId, isMultiview, false)

    override fun addMediaEvent(mediaEvent: MediaEvent, mediaEventContext: MediaEventContext?) {
        mediaEventQueue.add(mediaEvent, mediaEventContext)
    }

    enum class ComponentType {
        Player
    }

    class CapabilityMediaEvent private constructor(builder: Builder) : MediaEvent {
        override fun getMediaEventType(): MediaEvent.MediaEventType = MediaEvent.MediaEventType.Capabilities
        val component: Component = builder.component

        data class Component(
            @JsonProperty("_type") val _type: ComponentType,
            @JsonProperty("consumptionId") val consumptionId: String? = null,
            @JsonProperty("capabilities") val capabilities: List<AloysiusPlayerCapability>
        )

        class Builder {

            /**
             * This must be set through playerMultiviewCapabilitiesComponent before build is
             * called; otherwise the constructor's read of builder.component throws
             * UninitializedPropertyAccessException.
             */
            lateinit var component: Component

            fun playerMultiviewCapabilitiesComponent(
                consumptionId: String? = null,
                capabilities: List<AloysiusPlayerCapability>
            ): Builder {
                this.component = Component(ComponentType.Player, consumptionId, capabilities)
                return this
            }

            fun build(): CapabilityMediaEvent {
                return CapabilityMediaEvent(this)
            }
        }
    }
}
