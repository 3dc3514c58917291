package com.amazon.avod.ads.parser.vmap;

/**
 * Constant names are lowercase, so Enum.valueOf matches only this exact casing.
 */
public enum VmapTrackingEventType {
    /**
     * The time at which the ad break starts
     */
    breakStart,
    /**
     * The time at which the ad break ends
     */
    breakEnd,
    /**
     * The time at which an error took place
     */
    error
}
