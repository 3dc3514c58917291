package com.amazon.avod.drm.widevine;

/**
 * String constants that represent the values of the license type parameter within a Widevine rights map
 */
public class WidevineLicenseType {

    /**
     * The parser compares these case-insensitively. Any other value yields INVALID_LICENSE_TYPE.
     */
    public static final String LICENSE_TYPE_OFFLINE = "Offline";
    public static final String LICENSE_TYPE_STREAMING = "Streaming";
}
