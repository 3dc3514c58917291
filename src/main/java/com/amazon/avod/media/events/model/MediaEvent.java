package com.amazon.avod.media.events.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.annotation.Nonnull;

/**
 * Interface that represents an Media Event
 *
 * Sequence, timestamp and media event type is factored out in the wrapper class {@link MediaEventEnvelop}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface MediaEvent {
    /**
     * Enum for the MediaEventType
     * This enum represents media event group types.
     */
    enum MediaEventType {
        /**
         * This is a Device Media Event Type
         */
        Device,

        /**
         * This is a DeviceFulfillment Media Event Type
         */
        DeviceFulfillment,

        /**
         * This is a Network Media Event Type
         */
        Network,

        /**
         * This is a Display Media Event Type
         */
        Display,

        /**
         * This is a Audio Media Event Type
         */
        Audio,

        /**
         * This is a Weblab Media Event Type
         */
        Weblab,

        /**
         * This is a PlayerHeuristic Media Event Type
         */
        PlayerHeuristic,

        /**
         * This is a Interface Media Event Type
         */
        Interface,

        /**
         * This is a Interaction Media Event Type
         */
        Interaction,

        /**
         * This is a Remote Media Event Type
         */
        Remote,

        /**
         * This is a Error Media Event Type
         */
        Error,

        /**
         * This is a Playback Media Event Type
         */
        Playback,

        /**
         * This is a Content Media Event Type
         */
        Content,

        /**
         * This is a Download Media Event Type
         */
        Download,

        /**
         * This is a Acquisition Media Event Type
         */
        Acquisition,

        /**
         * This is a TimedText Media Event Type
         */
        TimedText,

        /**
         * This is a AdIdentifier Media Event Type
         */
        AdIdentifier,

        /**
         * This is a Diagnostic Media Event Type
         */
        Diagnostic,

        /**
         * This is a Track Media Event Type
         */
        Track,

        /**
         * This is a Failover Media Event Type
         */
        Failover,

        /**
         * This is a Bitstream Media Event Type
         */
        Bitstream,

        /**
         * This is a Stall Media Event Type
         */
        Stall,

        /**
         * This is a Player Media Event Type
         */
        Player,

        /**
         * This is a SonarNotification Media Event Type
         */
        SonarNotification,

        /**
         * This is a CustomMetadata Media Event Type
         */
        CustomMetadata,

        /**
         * This is a CustomMetrics Media Event Type
         */
        CustomMetrics,

        /**
         * This is a Viewport Media Event Type
         */
        Viewport,

        /**
         * This is a FeatureFlags Media Event Type
         */
        FeatureFlags,

        /**
         * This is a Multiplayer Media Event Type
         */
        Multiplayer,

        /**
         * This is a Trace Media Event Type
         */
        Trace,

        /**
         * This is a Upscaling Media Event Type
         */
        Upscaling,

        /**
         * This is a Capabilities Media Event Type
         */
        Capabilities
    }

    /**
     * The type is left out of the serialized body because MediaEventEnvelop writes it once as
     * "_type". By default Jackson writes an enum constant under its name. Renaming or removing a
     * MediaEventType constant therefore changes the "_type" value sent out. Readers that expect
     * the old name will no longer match.
     */
    @JsonIgnore
    @Nonnull
    MediaEventType getMediaEventType();
}
