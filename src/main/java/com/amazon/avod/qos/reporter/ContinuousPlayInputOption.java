package com.amazon.avod.qos.reporter;

/*
 * This class represents the different continuous play user action options.
 */
public enum ContinuousPlayInputOption {
    /**
     * Held in NextUpCardComponent's input option set, where each option appears at most once.
     */
    Hide,
    Follow
}
