/*
 * Groups enums describing an interface event: which component, the cause, where it happened and
 * whether it showed or hid.
 */
package com.amazon.video.sdk.player.reporting.interfacebody

/**
 * The private constructor keeps this a namespace only.
 */
class InterfaceBody private constructor() {
    // Component
    enum class Component {
        /**
         * Data classes pass their fixed value to InterfaceComponentData; other values can go
         * through create directly.
         */
        NextUpCard,
        SkipCard,
        Background,
        Spinner,
        TrickPlay,
        Notification,
        MaturityRating,
        InPlaybackCarousel,
        LinearEPG,
        InPlaybackOverlay,
        StaticAsset,
        PlayerSettings,
        AugmentedContent,
        ShowControls
    }

    // Cause
    enum class Cause {
        Customer,
        RemoteDevice,
        Client,
        ConcurrencyBreach,
        Platform,
        Automatic,
    }

    // Source. Where did the interaction occur?
    enum class Source {
        DetailPage,
        Player,
        External,
        InPlaybackOverlay,
    }

    enum class State {
        Show,
        Hide
    }
}
