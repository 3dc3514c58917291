package com.amazon.avod.ads.api;

/**
 * Different kinds of creative.
 */
public enum CreativeType {

    /**
     * Linear ad.
     */
    linear,

    /**
     * Non-linear ad.
     */
    nonlinear,

    /**
     * Companion ad.
     */
    companion

}
