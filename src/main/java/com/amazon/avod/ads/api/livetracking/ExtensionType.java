/*
 * Holds a string constant for one Extension type value.
 */
package com.amazon.avod.ads.api.livetracking;

/**
 * Extension types.
 */
public class ExtensionType {
    public static final String IVA_TYPE = "ava.amazon.com/actionable";
}
