package com.amazon.avod.qos.reporter;

/*
 * This class represents the different interface types that the system can encounter.
 */
public enum InterfaceType {
    NextUpCard,
    SkipCard,
    Background,
    Spinner,
    TrickPlay,
    Notification,
    MaturityRating,
    InPlaybackCarousel,
    InPlaybackOverlay,
    StaticAsset,
    PlayerSettings,
    LinearEPG,
    AugmentedContent,
    ShowControls;

    /**
     * Each InterfaceComponent subclass passes one of these to its superclass, and toString gives
     * the constant name.
     */
    @Override
    public String toString() {
        return name();
    }
}
