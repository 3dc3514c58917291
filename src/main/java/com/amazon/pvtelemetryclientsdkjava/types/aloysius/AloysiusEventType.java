/*
 * Lists the event types an AloysiusEvent may carry, each bound to a string value identical to its
 * constant name.
 */
package com.amazon.pvtelemetryclientsdkjava.types.aloysius;

public enum AloysiusEventType {
    Device("Device"),
    Network("Network"),

    Display("Display"),
    Viewport("Viewport"),
    Audio("Audio"),

    Weblab("Weblab"),
    PlayerHeuristic("PlayerHeuristic"),
    Failover("Failover"),
    Interface("Interface"),
    Interaction("Interaction"),
    Remote("Remote"),

    Error("Error"),
    Playback("Playback"),
    Content("Content"),
    Stall("Stall"),
    Download("Download"),

    Acquisition("Acquisition"),
    Bitstream("Bitstream"),
    TimedText("TimedText"),
    Track("Track"),
    Player("Player"),
    AdIdentifier("AdIdentifier"),
    Rating("Rating"),
    Diagnostic("Diagnostic"),
    DeviceFulfillment("DeviceFulfillment"),
    FeatureFlags("FeatureFlags"),
    SonarNotification("SonarNotification"),
    CustomMetrics("CustomMetrics"),
    CustomMetadata("CustomMetadata"),
    Multiplayer("Multiplayer");

    /**
     * Each value equals its constant name, so getValue and name() return the same text; a new
     * constant whose value differed would make AloysiusEvent.toJSON, which uses toString, disagree
     * with getValue.
     */
    private final String value;

    AloysiusEventType(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
