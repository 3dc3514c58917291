package com.amazon.video.sdk.player.reporting

import com.amazon.video.sdk.player.PlayerFeature
import com.amazon.video.sdk.player.reporting.interaction.Interaction
import com.amazon.video.sdk.player.reporting.interaction.Navigation
import com.amazon.video.sdk.player.reporting.interaction.PlayerCapability
import com.amazon.video.sdk.player.reporting.interaction.UiClick
import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody
import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceComponentData

/**
 * Player feature for reporting capability, interaction, interface and playback events.
 */
interface ReportingFeature : PlayerFeature {

    /**
     * Reports the player capabilities for a title.
     *
     * @param titleId The titleId
     * @param consumptionId The consumptionId
     * @param capabilities The player capabilities to report
     */
    fun reportCapabilityEvent(titleId: String, consumptionId: String?, capabilities: List<PlayerCapability>)

    /**
     * Reports an interaction.
     *
     * @param source [Interaction.Source] indicates the source of where the interaction is coming from
     * @param type [Interaction.Type] indicate the type of the interaction event
     * @param input [Interaction.Input] indicates the input type the interaction is triggered by
     * @param cause [Interaction.Cause] indicates what triggered the interaction
     * @param navigation [Navigation] if this interaction is defined as Navigation it could contain additional data based on navigation type
     * @param uiClick [UiClick] if this interaction has a UIClick type it could contain additional data
     * @param timeOffset optional time offset of the interaction
     */
    fun reportInteraction(
        source: Interaction.Source,
        type: Interaction.Type,
        input: Interaction.Input?,
        cause: Interaction.Cause?,
        navigation: Navigation?,
        uiClick: UiClick?,
        timeOffset: Long?
    )
    /**
     * Unlike the newer overload, this takes a NavigationType rather than a Navigation, so no
     * navigation detail beyond the type can be sent. It also has no input or uiClick parameters.
     * It starts with type and cause instead of source, and source defaults to PlayerSDK while
     * navigation and timeOffset default to null. The newer overload has no defaults, so callers
     * must pass nulls explicitly.
     */
    @Deprecated("Use the new API that accepts input, navigation, and uiClick")
    fun reportInteraction(
        type: Interaction.Type,
        cause: Interaction.Cause,
        source: Interaction.Source = Interaction.Source.PlayerSDK,
        navigation: Interaction.NavigationType? = null,
        timeOffset: Long? = null,
    )

    /**
     * Reports an interface event.
     *
     * @param state [InterfaceBody.State] state of the interface
     * @param source [InterfaceBody.Source] source of the interface event
     * @param component [InterfaceComponentData] the interface component
     * @param cause [InterfaceBody.Cause] optional cause of the interface event
     */
    fun reportInterface(
        state: InterfaceBody.State,
        source: InterfaceBody.Source,
        component: InterfaceComponentData,
        cause: InterfaceBody.Cause? = null
    )

    /**
     * Reports a playback event.
     *
     * @param action specifies which playback action should be reported [PlaybackAction]
     */
    fun reportPlaybackEvent(action: PlaybackAction)

    /** Reports custom metadata
     * @param key The key of the custom metadata
     * @param value The value associated with the key
     */
    fun reportCustomMetadata(key: String, value: String)

    /** Resets the reporting service */
    fun reset()
}
