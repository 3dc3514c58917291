/*
 * Holds one fixed key and value pair of strings for HDR enabling, exposed as public constants.
 */
package com.amazon.avod.media.hdr;

public class HdrConstants {

    public static final String HDR_ENABLE_KEY = "HDR-ENABLE";
    public static final String HDR_ENABLE_VALUE = "AMAZON";
}
